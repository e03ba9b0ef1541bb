package app.backend;

import app.course.model.lesson.Lesson;
import com.obrivio.math.soroban.model.RealmLesson;

import io.realm.RealmQuery;

public class LessonProgressTransaction implements g.a.o.a {
    public final int endIndex;
    public final AppStore holder;
    public final int score;
    public final int startIndex;

    public LessonProgressTransaction(AppStore holder, int startIndex, int endIndex, int score) {
        this.holder = holder;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.score = score;
    }

    // Stores the score for every lesson in the range unless a better one is already saved.
    @Override
    public void a(g.a.o realm) {
        AppStore store = AppStore.INSTANCE;
        int first = this.startIndex;
        for (int index = first; index <= this.endIndex; index++) {
            RealmLesson realmLesson;
            Lesson lesson = store.lessonAt(index);
            realm.a();
            RealmQuery<RealmLesson> query = new RealmQuery<>(realm, RealmLesson.class);
            query.b("profileId", this.holder.profile.getId());
            query.c("lessonId", lesson.id);
            boolean isNew = false;
            realmLesson = query.e();
            if (realmLesson == null || realmLesson.getScore() < this.score) {
                if (realmLesson == null) {
                    realmLesson = new RealmLesson();
                    isNew = true;
                } else {
                    isNew = false;
                }
                if (isNew) {
                    realm.a();
                    Number maxId = new RealmQuery<>(realm, RealmLesson.class).f("id");
                    realmLesson.setId(maxId != null ? maxId.intValue() + 1 : 1);
                    realmLesson.setProfileId(this.holder.profile.getId());
                    realmLesson.setLessonId(lesson.id);
                }
                realmLesson.setScore(this.score);
                realmLesson.setStatus(this.score >= 1 ? "passed" : "failed");
                realm.V(realmLesson);
            }
        }
    }
}
