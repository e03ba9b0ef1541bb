/*
 * Shows a cancelable popup listing the app's lessons grouped by chapter, and lets the user pick
 * one to hand back to the practice settings screen. onCreateView flattens AppStore's chapters into
 * the lessons list, marking each chapter's first lesson as a heading, and preselects the lesson
 * last used or the profile's level. LessonAdapter draws that list under an extra header row, and
 * LessonViewHolder clicks move selectedIndex. The confirm button passes the selected lesson to the
 * listener, and both buttons dismiss the dialog.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.PracticeSettingsActivity;

import app.backend.AppSettings;
import app.backend.AppStore;
import app.course.model.lesson.Chapter;
import app.course.model.lesson.Lesson;
import app.touch.TouchFeedback;
import app.text.builder.util.BuilderUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonChooseDialog extends PopupDialog implements View.OnClickListener {
    public RecyclerView recyclerView;
    public List<Lesson> lessons;
    /**
     * Index into lessons, not an adapter position; adapter rows are this plus one because row 0 is
     * the header.
     */
    public int selectedIndex = 0;
    public LessonAdapter adapter;
    public LessonSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        GridLayoutManager layoutManager;
        View view = inflater.inflate(R.layout.dialog_fragment_lesson_choose, container, false);
        setupClickListeners(view);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.lessons = new ArrayList();
        // A stored value of -1 means no lesson has been chosen before, so the profile level is
        // used as the lesson index instead.
        int lastLessonIndex = AppSettings.INSTANCE.createLessonLessonIndex;
        if (lastLessonIndex == -1) {
            lastLessonIndex = AppStore.INSTANCE.profile.getLevel();
        }
        Lesson lastLesson = AppStore.INSTANCE.lessonAt(lastLessonIndex);
        for (Chapter chapter : AppStore.INSTANCE.lessonGroups) {
            List<Lesson> chapterLessons = chapter.lessons;
            for (int index = 0; index < chapterLessons.size(); index++) {
                Lesson lesson = chapterLessons.get(index);
                // the first lesson of each chapter is shown as the chapter heading
                if (index == 0) {
                    lesson.noScore = true;
                }
                // Lessons with no tests, no practices and no heading flag are left out, so a list
                // index need not match a chapter index.
                if (lesson.tests != null || lesson.practices != null || lesson.noScore) {
                    this.lessons.add(lesson);
                }
                // When the remembered lesson was left out, selectedIndex stays on the entry added
                // before it, which may be a heading.
                if (lesson == lastLesson) {
                    this.selectedIndex = this.lessons.size() - 1;
                }
            }
            ((Lesson) BuilderUtils.fromEnd(this.lessons, 1)).lastLesson = true;
        }
        // drop trailing headings that have no lessons after them
        while (this.lessons.size() > 0 && ((Lesson) BuilderUtils.fromEnd(this.lessons, 1)).noScore) {
            this.lessons.remove(this.lessons.size() - 1);
        }
        // One span with vertical orientation makes the grid a single-column list.
        layoutManager = new GridLayoutManager(view.getContext(), 1);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new LessonAdapter(null);
        this.recyclerView.setAdapter(this.adapter);
        // scroll to the selected lesson
        layoutManager.scrollToPositionWithOffset(this.selectedIndex, 0);
        // Lets a back press or an outside touch dismiss the dialog without informing the listener.
        setCancelable(true);
        Button closeButton = view.findViewById(R.id.btn_close);
        Button confirmButton = view.findViewById(R.id.btn_confirm);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        TouchFeedback.attachPressFeedbackAll(closeButton, confirmButton);
        return view;
    }

    public interface LessonSelectListener {
    }

    /**
     * Only confirm reports a choice; close just dismisses.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismissSafely();
        }
        if (id == R.id.btn_confirm) {
            if (this.listener != null) {
                Lesson selectedLesson = this.lessons.get(this.selectedIndex);
                ((PracticeSettingsActivity)this.listener).selectLesson(selectedLesson, true);
            }
            dismissSafely();
        }
    }

    public View inflateItem(int layoutId, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
    }

    public class LessonAdapter extends RecyclerView.Adapter {
        public LessonAdapter(Object obj) {
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0. For example, chapter lessons [A heading,
            // B with tests] give rows 0 header, 1 A, 2 B.
            return LessonChooseDialog.this.lessons.size() + 1;
        }

        @Override
        public int getItemViewType(int i) {
            // Type 0 is the header. Other rows read lessons[i - 1]: headings get
            // LESSON_VIEW_TYPE_NO_SCORE, and selectable lessons get LESSON_VIEW_TYPE_NORMAL.
            if (i == 0) {
                return 0;
            }
            if (LessonChooseDialog.this.lessons.get(i - 1).noScore) {
                return LESSON_VIEW_TYPE_NO_SCORE;
            }
            return LESSON_VIEW_TYPE_NORMAL;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            LessonViewHolder holder = (LessonViewHolder) viewHolder;
            if (i > 0) {
                Lesson lesson = LessonChooseDialog.this.lessons.get(i - 1);
                // Stores the list index, not the adapter row, so the click handler can compare it
                // directly with selectedIndex.
                holder.position = i - 1;
                if (holder.viewType == LESSON_VIEW_TYPE_NORMAL || holder.viewType == LESSON_VIEW_TYPE_NO_SCORE) {
                    holder.nameText.setText(lesson.name);
                    if (holder.viewType == LESSON_VIEW_TYPE_NORMAL) {
                        // Only normal rows show selection; the selected lesson gets
                        // bg_list_lesson_3 and every other lesson gets bg_list_lesson_4.
                        int drawableId = (i - 1 == LessonChooseDialog.this.selectedIndex) ? R.drawable.bg_list_lesson_3 : R.drawable.bg_list_lesson_4;
                        holder.backgroundImage.setImageResource(drawableId);
                    }
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LessonViewHolder holder;
            View view;
            // The viewType passed here is the value from getItemViewType, and each of the three
            // types has its own layout.
            if (i == 0) {
                view = LessonChooseDialog.this.inflateItem(R.layout.item_lesson_header_popup, viewGroup);
                holder = new LessonViewHolder(view, i);
            } else if (i == LESSON_VIEW_TYPE_NO_SCORE) {
                view = LessonChooseDialog.this.inflateItem(R.layout.item_lesson_chapter_popup, viewGroup);
                holder = new LessonViewHolder(view, i);
            } else {
                view = LessonChooseDialog.this.inflateItem(R.layout.item_lesson_popup, viewGroup);
                holder = new LessonViewHolder(view, i);
            }
            return holder;
        }
    }

    private static final int LESSON_VIEW_TYPE_NORMAL = 1;
    private static final int LESSON_VIEW_TYPE_NO_SCORE = 2;

    public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;
        public ImageView backgroundImage;
        public int viewType;
        public int position;

        public LessonViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            // Header rows bind nothing and get no click listener, so nameText and backgroundImage
            // stay null for them.
            if (viewType == 0) {
                return;
            }
            if (this.viewType == LESSON_VIEW_TYPE_NORMAL || this.viewType == LESSON_VIEW_TYPE_NO_SCORE) {
                view.findViewById(R.id.content_view).setOnClickListener(this);
                this.nameText = view.findViewById(R.id.text_name);
                this.backgroundImage = view.findViewById(R.id.background_image_view);
            }
        }

        public void onClick(View view) {
            // Heading rows also get this listener but ignore the click, so only normal lessons can
            // become selected.
            if (this.viewType == LESSON_VIEW_TYPE_NORMAL) {
                int previous = LessonChooseDialog.this.selectedIndex;
                if (previous != this.position) {
                    LessonChooseDialog.this.selectedIndex = this.position;
                    // Both the old and the new rows are refreshed so their backgrounds swap.
                    // Adding one converts list indexes to adapter rows: moving from index 2 to 5
                    // refreshes rows 3 and 6.
                    LessonChooseDialog.this.adapter.notifyItemChanged(previous + 1);
                    LessonChooseDialog.this.adapter.notifyItemChanged(LessonChooseDialog.this.selectedIndex + 1);
                    LessonChooseDialog.this.playSounds("select");
                }
            }
        }
    }
}
