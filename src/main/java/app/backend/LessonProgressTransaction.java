/*
 * Records a lesson score for one profile across a range of lessons inside a Realm write
 * transaction. AppStore supplies the lessons by index and the profile id. Each matching
 * RealmLesson row is created or raised to the new score, never lowered.
 */
package app.backend;

import app.course.model.lesson.Lesson;
import com.obrivio.math.soroban.model.RealmLesson;

import io.realm.Realm;
import io.realm.RealmQuery;

public class LessonProgressTransaction implements Realm.Transaction {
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
    public void execute(Realm realm) {
        AppStore store = AppStore.INSTANCE;
        // Both ends are included: start 2 and end 4 update lessons 2, 3 and 4. A start greater
        // than the end does nothing.
        for (int index = this.startIndex; index <= this.endIndex; index++) {
            RealmLesson realmLesson;
            Lesson lesson = store.lessonAt(index);
            RealmQuery<RealmLesson> query = realm.where(RealmLesson.class);
            query.equalTo("profileId", this.holder.profile.getId());
            query.equalTo("lessonId", lesson.id);
            boolean isNew = false;
            realmLesson = query.findFirst();
            // Only a strictly better score is written; an equal or higher stored score leaves the
            // row untouched.
            if (realmLesson == null || realmLesson.getScore() < this.score) {
                if (realmLesson == null) {
                    realmLesson = new RealmLesson();
                    isNew = true;
                } else {
                    isNew = false;
                }
                if (isNew) {
                    // A new id is the largest existing id plus one, or 1 when the table is empty;
                    // the maximum is queried again for every new row.
                    Number maxId = realm.where(RealmLesson.class).max("id");
                    realmLesson.setId(maxId != null ? maxId.intValue() + 1 : 1);
                    realmLesson.setProfileId(this.holder.profile.getId());
                    realmLesson.setLessonId(lesson.id);
                }
                realmLesson.setScore(this.score);
                // Any score of 1 or more passes: 0 gives "failed" and 3 gives "passed".
                realmLesson.setStatus(this.score >= 1 ? "passed" : "failed");
                realm.copyToRealmOrUpdate(realmLesson);
            }
        }
    }
}
