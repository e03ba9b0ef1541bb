/*
 * Lists the course's lessons for the current profile as a header row, chapter headings, regular
 * lessons and a reward row that closes each chapter. onCreate flattens AppStore's chapters into
 * lessons, adds an endChapter marker after each chapter, and queries the profile's RealmLesson
 * records once into lessonQuery. LessonAdapter shifts every position by one for the header and
 * picks a row type from each Lesson's flags and name. For each row it looks up the matching record
 * in lessonQuery to draw the background, stars or cup. A tap on a heading or lesson reaches
 * LessonViewHolder.onClick, which shows a notice for comingSoon lessons or passes the lesson's
 * index to runIfPurchased.
 */
package com.obrivio.math.soroban.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.RealmLesson;

import app.course.model.lesson.Chapter;
import app.course.model.lesson.Lesson;
import app.listeners.LessonStudyRunnable;
import app.payment.dialog.MessageDialog;
import app.backend.AppStore;
import app.backend.StringUtils;

import io.realm.Realm;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonsActivity extends BaseActivity {

    public RecyclerView lessonList;
    public LessonAdapter adapter;
    /**
     * The current profile's lesson records; each bound row filters this by lessonId.
     */
    public RealmResults<RealmLesson> lessonQuery;
    /**
     * Flat list of chapter lessons with endChapter markers between chapters; adapter position p
     * shows lessons[p - 1].
     */
    public List<Lesson> lessons;
    /**
     * Gives each endChapter marker its 1-based chapter number, which selects the cup drawable.
     */
    public Map<Lesson, Integer> chapterIndexMap = new HashMap<>();

    @Override
    public String getTitleText() {
        return "Bài học";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeKey = "bg_theme";
        setContentView(R.layout.activity_lessons);
        setupTitleBar();

        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RealmLesson> query = realm.where(RealmLesson.class);
        // Only records of the current profile are kept, so another profile's progress never shows
        // here.
        query.equalTo("profileId", AppStore.INSTANCE.profile.getId());
        this.lessonQuery = query.findAll();


        this.lessons = new ArrayList<>();

        int chapterIndex = 0;
        for (Chapter group: AppStore.INSTANCE.lessonGroups) {
            List<Lesson> lessonList = group.lessons;
            for (int i = 0; i < lessonList.size(); i++) {
                Lesson lesson = lessonList.get(i);
                // The first lesson of each chapter is flagged noScore. The adapter draws such a
                // lesson as a chapter heading (type 2) without stars.
                if (i == 0) {
                    lesson.noScore = true;
                }
                this.lessons.add(lesson);
            }

            // The marker reuses the id of the chapter's last lesson, so its cup follows that
            // lesson's record. getItemViewType recognises the marker by the name endChapter.
            Lesson endChapter = new Lesson();
            endChapter.name = "endChapter";
            endChapter.id = this.lessons.get(this.lessons.size() - 1).id;
            // The counter is incremented before the put, so the first chapter maps to 1.
            chapterIndex++;
            this.chapterIndexMap.put(endChapter, chapterIndex);
            this.lessons.get(this.lessons.size() - 1).lastLesson = true;
            this.lessons.add(endChapter);

        }

        lessonList = (RecyclerView) this.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        adapter = new LessonAdapter();
        lessonList.setLayoutManager(layoutManager);
        lessonList.setAdapter(adapter);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Scrolls to the lesson that AppStore gives for the profile's level.
        int position = lessons.indexOf(AppStore.INSTANCE.lessonAt(AppStore.INSTANCE.profile.getLevel()));
        layoutManager.scrollToPositionWithOffset(position, 0);


    }

    @Override
    public void onResume() {
        // Rebinding reruns each row's Realm lookup, so scores recorded while another screen was
        // open appear on return.
        super.onResume();
        // Tell the adapter's observers that the data changed
        adapter.notifyDataSetChanged();

    }




    /**
     * Row types: 0 is the header at position 0, 2 a noScore heading, 3 an endChapter marker, and 1
     * any other lesson. noScore is tested before the marker name.
     */
    public class LessonAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }

            Lesson chapter = lessons.get(position - 1);
            if (chapter.noScore) {
                return 2;
            }
            if (StringUtils.equals("endChapter", chapter.name)) {
                return 3;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header.
            return lessons.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder_, int i) {
            LessonViewHolder viewHolder = (LessonViewHolder) viewHolder_;

            // The header row binds nothing.
            if (i > 0) {
                Lesson chapter = lessons.get(i - 1);
                viewHolder.chapter = chapter;

                if (viewHolder.viewType == 1 || viewHolder.viewType == 2) {
                    viewHolder.titleText.setText(chapter.name);
                    // If the lesson has a record, the row takes the _1 or _3 background and the
                    // #2349A2 title colour; otherwise it takes _2 or _4 and #4C279F.
                    RealmQuery<RealmLesson> realmQuery = lessonQuery.where();
                    realmQuery.equalTo("lessonId", chapter.id);
                    final RealmLesson realmLesson_ = realmQuery.findFirst();

                    if (viewHolder.viewType ==1) {
                        viewHolder.backgroundImage.setImageResource(realmLesson_ != null ? R.drawable.bg_list_lesson_1: R.drawable.bg_list_lesson_2);
                        viewHolder.titleText.setTextColor(realmLesson_ != null ? Color.parseColor("#2349A2") : Color.parseColor("#4C279F"));
                        // Stars follow the score: 1 shows one star, 3 or more shows all three, and
                        // a missing record counts as 0.
                        int score = realmLesson_ != null ? realmLesson_.getScore() : 0;
                        viewHolder.star1Image.setVisibility(score > 0 ? View.VISIBLE : View.INVISIBLE);
                        viewHolder.star2Image.setVisibility(score > 1 ? View.VISIBLE : View.INVISIBLE);
                        viewHolder.star3Image.setVisibility(score > 2 ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (viewHolder.viewType == 2) {
                        viewHolder.backgroundImage.setImageResource(realmLesson_ != null ? R.drawable.bg_list_lesson_3: R.drawable.bg_list_lesson_4);
                        viewHolder.titleText.setTextColor(realmLesson_ != null ? Color.parseColor("#2349A2") : Color.parseColor("#4C279F"));
                    }
                }

                if (viewHolder.viewType == 3) {

                    RealmQuery<RealmLesson> realmQuery = lessonQuery.where();
                    realmQuery.equalTo("lessonId", chapter.id);
                    final RealmLesson realmLesson_ = realmQuery.findFirst();
                    final int score = realmLesson_ != null ? realmLesson_.getScore() : 0;

                    // The cup drawable is named cup + chapter number + 2 when the chapter's last
                    // lesson has a positive score, else + 1; for example cup32 for a scored third
                    // chapter.
                    int chapterNo = chapterIndexMap.get(chapter);
                    int cupId = getResources().getIdentifier("cup" + chapterNo + (score > 0 ? "2": "1"), "drawable",
                            getPackageName());
                    viewHolder.rewardImage.setImageResource(cupId);
                }
            }


        }

        /**
         * Each type inflates its own layout; type 1 and any other type use item_lesson.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                LessonViewHolder viewHolder = new LessonViewHolder(inflateView(R.layout.item_lesson_header, parent), viewType);
                return viewHolder;
            }
            if (viewType == 2) {
                LessonViewHolder viewHolder = new LessonViewHolder(inflateView(R.layout.item_lesson_chapter, parent), viewType);
                return viewHolder;
            }
            if (viewType == 3) {
                LessonViewHolder viewHolder = new LessonViewHolder(inflateView(R.layout.item_lesson_end_chapter, parent), viewType);
                return viewHolder;
            }
            View item = inflateView(R.layout.item_lesson, parent);

            LessonViewHolder viewHolder = new LessonViewHolder(item, viewType);
            return viewHolder;
        }
    }

    /**
     * Holds one row's views, which differ by type, and the Lesson bound to that row. Only types 1
     * and 2 get a click listener.
     */
    public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final LessonsActivity activity = LessonsActivity.this;
        public int viewType;
        public Lesson chapter;

        public TextView titleText;
        public ImageView star1Image;
        public ImageView star2Image;
        public ImageView star3Image;
        public ImageView backgroundImage;
        public ImageView rewardImage;

        @Override
        public void onClick(View view) {

            // Clicks that debounceClick rejects are dropped.
            if (!LessonsActivity.this.debounceClick()) {
                Lesson lesson = this.chapter;
                // A comingSoon lesson plays a sound and shows a message dialog instead of opening.
                if (lesson.comingSoon) {
                    playSounds("popup_comingsoon");
                    MessageDialog dialog = new MessageDialog();
                    dialog.title = "Chú ý";
                    dialog.description = "Bài học đang được xây dựng, con hãy quay lại sau";
                    dialog.showConfirm = false;
                    dialog.closeLabel = "Đồng ý";
                    dialog.show(LessonsActivity.this.getSupportFragmentManager(), "comming soon");
                    return;
                }
                // runIfPurchased and LessonStudyRunnable receive the lesson's position in
                // AppStore.lessons, not its position in this screen's list.
                int index = AppStore.INSTANCE.lessons.indexOf(lesson);

                LessonsActivity.this.runIfPurchased(new LessonStudyRunnable(this, index), index);

            }


        }

        public LessonViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            // The header has no views to bind and takes no clicks.
            if (viewType == 0) {
                return;
            }

            if (viewType == 1 || viewType == 2) {
                itemView.findViewById(R.id.content_view).setOnClickListener(this);
                titleText = (TextView) itemView.findViewById(R.id.text_name);
                backgroundImage = (ImageView) itemView.findViewById(R.id.background_image_view);
            }

            if (viewType == 1) {
                star1Image = (ImageView) itemView.findViewById(R.id.image_star_1);
                star2Image = (ImageView) itemView.findViewById(R.id.image_star_2);
                star3Image = (ImageView) itemView.findViewById(R.id.image_star_3);

            }

            if (viewType == 3) {
                rewardImage = (ImageView) itemView.findViewById(R.id.image_reward);
            }

        }
    }
}
