/*
 * Builds a weekly learning report screen for the current profile from Realm data. onCreate marks
 * one trophy image per chapter and shows the teacher avatar and heading. It then uses the date of
 * the latest completed lesson to decide whether the report may be shown yet. When it may, it turns
 * last week's formula logs into per-formula success ratios, draws them as bars grouped by formula
 * type, and writes a summary from lesson, test and event logs. onCreate fills the levels table and
 * the three Formula fields. The improve buttons later read them through onClick and startPractice,
 * so clicks depend on onCreate having run first.
 */
package com.obrivio.math.soroban.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.RealmLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteFormula;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteTest;
import com.obrivio.math.soroban.model.logs.RealmLogEvent;

import app.backend.AppStore;
import app.backend.AppUtils;
import app.backend.JsonHelper;
import app.backend.ProblemGenerator;
import app.backend.StatsLogger;
import app.backend.StringUtils;
import app.course.model.lesson.Formula;
import app.course.model.lesson.Lesson;
import app.course.model.lesson.Chapter;
import app.payment.dialog.TeacherDialog;
import app.touch.TouchFeedback;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is the click listener only for the improve buttons added in onCreate. Each button's
 * tag is the formula-type index used in the levels table.
 */
public class StatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from TeacherDialog.teacherNames at the index of the profile's language key. It is
     * inserted into both the heading and the no-access explanation.
     */
    public String teacherName;
    /**
     * levels[i][k] becomes true when a displayed formula of type i (0 none, 1 little, 2 big, 3
     * family) has a clamped ratio below k/10. Index 0 is never written. For example, a ratio of
     * 0.65 sets k = 7 to 10. onClick reads k = 5, 7 and 10, and the improve button reads k = 7.
     */
    public final boolean[][] levels = new boolean[4][11];
    /**
     * Practice sets holding formulas whose ratio is below 0.5 (Low), 0.7 (Mid) or 1 (High). Each
     * stays null when no formula falls in its band. A formula in Low is also in Mid and High,
     * because it is below every larger threshold.
     */
    public Formula formulaHigh, formulaMid, formulaLow;

    /**
     * All work happens here in one pass: trophies, heading, the access check, then either the
     * explanation or the full report.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These constants are compared by name() with the prefix of each "formula=score" key, so
        // log formula texts must equal these enum names to be counted.
        ProblemGenerator.FormulaType family, bigFriend, littleFriend, noFormula;
        family = ProblemGenerator.FormulaType.Family;
        bigFriend = ProblemGenerator.FormulaType.BigFriend;
        littleFriend = ProblemGenerator.FormulaType.LitleFriend;
        noFormula = ProblemGenerator.FormulaType.Noformula;
        // Provides getWeekAgo and getLastSunday, which bound every weekly query below to the same
        // window.
        StatsLogger _logger = StatsLogger.instance;
        super.onCreate(savedInstanceState);
        themeKey = "bg_theme";
        setContentView(R.layout.activity_stat);

        // Every lesson record of the current profile, narrowed per chapter in the loop below.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmLesson> results = realm.where(RealmLesson.class)
                .equalTo("profileId", app.backend.AppStore.INSTANCE.profile.getId())
                .findAll();

        Chapter[] groups = app.backend.AppStore.INSTANCE.lessonGroups;
        ArrayList<Boolean> completed = new ArrayList<>();

        // Builds one entry per chapter, in order: true only when the chapter's last lesson has a
        // record with score of at least 1. A missing record counts as not completed. Each chapter
        // must hold at least one lesson, or get(size() - 1) throws.
        for (Chapter g : groups) {
            Lesson last = g.lessons.get(g.lessons.size() - 1);
            RealmLesson rl = results.where().equalTo("lessonId", last.id).findFirst();
            if (rl != null) {
                boolean c = rl.getScore() >= 1;
                completed.add(c);
            } else {
                completed.add(false);
            }
        }

        // There are exactly eight cups. Chapters past the eighth have no cup, and cups without a
        // chapter entry show as unearned.
        ImageView cups[] = new ImageView[]{
                (ImageView)findViewById(R.id.cup1),
                (ImageView)findViewById(R.id.cup2),
                (ImageView)findViewById(R.id.cup3),
                (ImageView)findViewById(R.id.cup4),
                (ImageView)findViewById(R.id.cup5),
                (ImageView)findViewById(R.id.cup6),
                (ImageView)findViewById(R.id.cup7),
                (ImageView)findViewById(R.id.cup8),
        };
        for (int i = 0; i < 8; i++) {
            boolean c = false;
            if (i < completed.size() && completed.get(i)) {
                c = true;
            }
            // The drawable is resolved by name at runtime: "cup", then the cup number, then "2" if
            // earned or "1" if not. For example, an earned third cup loads "cup32".
            int id = getResources().getIdentifier("cup" + (i + 1) + "" + (c ? "2" : "1") , "drawable", getPackageName());
            cups[i].setImageResource(id);

            // The cup's second sibling is shown only for earned cups. INVISIBLE rather than GONE
            // keeps its space, so the row layout does not shift.
            ViewGroup parent =  (ViewGroup)cups[i].getParent();
            if (parent.getChildCount() > 1) {
                if (parent.getChildAt(1) != null)
                    parent.getChildAt(1).setVisibility(c ? View.VISIBLE : View.INVISIBLE);
            }
        }
        setupTitleBar();

        AppStore appStore = AppStore.INSTANCE;
        int lessonIndex = appStore.profile.getLevel();
        appStore.groupOfLesson(lessonIndex);
        appStore.lessonAt(lessonIndex);

        TextView textView1 = (TextView)findViewById(R.id.text_lesson_name);
        ImageView iAvatar = (ImageView)findViewById(R.id.image_avatar);

        // The index of the profile's language in teacherKeys picks both the avatar drawable and
        // the teacher name, so those arrays must stay parallel. A language not in the list gives
        // -1 and the array access throws.
        String teacherK = app.backend.AppStore.INSTANCE.profile.getLanguage();
        int selIndex = Arrays.asList(TeacherDialog.teacherKeys).indexOf(teacherK);
        String mDrawableName = TeacherDialog.avatarDrawables[selIndex];
        int resId = getResources().getIdentifier(mDrawableName , "drawable", iAvatar.getContext().getPackageName());
        iAvatar.setImageResource(resId);
        iAvatar.setBackgroundResource(R.drawable.bg_ava2);
        teacherName = TeacherDialog.teacherNames[selIndex];
        // The heading names the teacher and the child's profile name and refers to the past week.
        textView1.setText(String.format("Đánh giá kết quả học tập của %s cho bé %s 1 tuần vừa qua",
                teacherName,
                app.backend.AppStore.INSTANCE.profile.getName()));

        final View container = findViewById(R.id.container_layout);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the body runs only on the first layout
                // pass.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int orientation = getResources().getConfiguration().orientation;
                int width = container.getMeasuredWidth();

            }
        });

        TextView descText = (TextView)findViewById(R.id.text_desc);

        {
            Realm _realm = Realm.getDefaultInstance();
            int profileId = app.backend.AppStore.INSTANCE.profile.getId();
            // Newest createdAt among the profile's completed-lesson logs. It is null when there
            // are none, which leaves reportAccess false.
            Date dCompleted = _realm.where(RealmLogCompleteLesson.class)
                    .equalTo("profileId", profileId)
                    .maximumDate("createdAt");

            // Decides between the explanation text with the skill header hidden and the full
            // weekly report.
            boolean reportAccess = false;
            if (dCompleted != null) {
                Calendar dC = Calendar.getInstance();
                dC.setTime(dCompleted);
                // Moves the date to Wednesday of the same calendar week, keeping the time of day.
                // A completion after that moment waits for a later Sunday. Otherwise the report
                // opens at Saturday 23:59:59 of that week; for example, a Monday completion opens
                // on that Saturday night.
                dC.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

                if (dCompleted.getTime() > dC.getTime().getTime()) {
                    // The week start depends on the default locale, so this Sunday may fall before
                    // or after the completion. The two branches compensate. For a Thursday
                    // completion in a Sunday-first week, Sunday is earlier and 14 days are added.
                    // In a Monday-first week, Sunday is later and 7 days are added. Both land on
                    // midnight of the Sunday ten days after that Thursday.
                    dC.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    if (dC.getTime().getTime() < dCompleted.getTime()) {
                        dC.set(Calendar.HOUR_OF_DAY, 0);
                        dC.set(Calendar.MINUTE, 0);
                        dC.set(Calendar.SECOND, 0);
                        dC.add(Calendar.DAY_OF_MONTH, 14);
                    }
                    else {
                        dC.add(Calendar.DAY_OF_MONTH, 7);
                        dC.set(Calendar.HOUR_OF_DAY, 0);
                        dC.set(Calendar.MINUTE, 0);
                        dC.set(Calendar.SECOND, 0);
                    }

                    Date now1 = new Date();
                    // Access opens only once the current time is strictly past the computed Sunday
                    // midnight.
                    if (now1.getTime() > dC.getTime().getTime()) {
                        reportAccess = true;
                    }

                }
                else {
                    // Báo cáo thứ 7 tuần này
                    dC.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    dC.set(Calendar.HOUR_OF_DAY, 23);
                    dC.set(Calendar.MINUTE, 59);
                    dC.set(Calendar.SECOND, 59);

                    Date now1 = new Date();
                    // Unlike the Sunday case, reaching the exact Saturday 23:59:59 second already
                    // opens the report.
                    if (now1.getTime() >= dC.getTime().getTime()) {
                        reportAccess = true;
                    }
                }

            }

            // No access: play the sound, explain that a report comes each week, and hide the skill
            // header and its line.
            if (!reportAccess) {
                playSounds("report_no_time");
                descText.setText(String.format("Sau mỗi tuần, %s sẽ thông báo cho ba mẹ con đã học được những kiến thức gì mới, con đang gặp phải những hạn chế gì và hướng dẫn con cách khắc phục, cải thiện trong những tuần học kế tiếp. Ba mẹ chú ý theo sát và động viên con học bài chăm chỉ để đạt kết quả tốt nhất nhé!", teacherName));

                findViewById(R.id.skill_header).setVisibility(View.GONE);
                findViewById(R.id.skill_header_line).setVisibility(View.GONE);
            }
            else {
                Realm real1 = Realm.getDefaultInstance();
                profileId = app.backend.AppStore.INSTANCE.profile.getId();
                // Formula attempt logs of this profile inside the StatsLogger week window.
                RealmResults<RealmLogCompleteFormula> results1 = real1.where(RealmLogCompleteFormula.class)
                        .between("createdAt", _logger.getWeekAgo(), _logger.getLastSunday())
                        .equalTo("profileId", profileId)
                        .findAll();

                // Danh sách theo công thức:
                HashMap<String, Integer> formulasComplete = new HashMap<>();
                // Counts attempts per "formulaText=score" key, split by completion. mapFormulas
                // serves only as the set of keys seen. For example, three completed and one
                // incomplete "LitleFriend=4" give 3 and 1.
                HashMap<String, Integer> formulasIncomplete = new HashMap<>();
                HashMap<String, Boolean> mapFormulas = new HashMap<>();
                for (RealmLogCompleteFormula i : results1) {
                    String k = i.getFormulaText() + "=" + i.getScore();
                    HashMap<String, Integer> map = i.isCompleted() ? formulasComplete : formulasIncomplete;
                    int current = map.containsKey(k) ? map.get(k) : 0;
                    map.put(k, current + 1);
                    if (!mapFormulas.containsKey(k))
                        mapFormulas.put(k, true);
                }

                HashMap<String, Double> scores = new HashMap<>();
                Formula m1 = null, m2 = null, m3 = null;
                // m1 to m3 are null, so the array starts as three nulls. Bands are created lazily
                // in the array, and the locals themselves are never written.
                Formula[] formulaLevels = new Formula[]{
                        m1, m2, m3
                };
                for (String key : mapFormulas.keySet()) {
                    String[] parts = key.split("=");
                    int c = formulasComplete.containsKey(key) ? formulasComplete.get(key) : 0;
                    int c1 = formulasIncomplete.containsKey(key) ? formulasIncomplete.get(key) : 0;
                    int total = c + c1;
                    // Chỉ đánh giá khi có từ 6 bài trở lên
                    if (total > 5) {
                        double percent = (1.0 * c) / (1.0 * total);
                        scores.put(key, percent);
                        // Band thresholds for Low, Mid and High. 0.7f widens to about 0.699999988,
                        // so exactly 7 of 10 (0.7) misses Mid. A key joins every band whose
                        // threshold exceeds its ratio: 4 of 6 (0.667) joins Mid and High but not
                        // Low. A ratio of 1 joins none.
                        double levelP[] = new double[]{
                                0.5,
                                0.7f,
                                1,
                        };
                        for (int i = 0; i < levelP.length; i++) {
                            if (percent < levelP[i]) {
                                Formula f = formulaLevels[i];
                                if (f == null) {
                                    // A new band starts with empty lists for all four types, row
                                    // set to a one-element list holding 3, and question set to 20.
                                    f = new Formula();
                                    f.none = new ArrayList<>();
                                    f.little = new ArrayList<>();
                                    f.big = new ArrayList<>();
                                    f.family = new ArrayList<>();
                                    f.row = Arrays.asList(3);
                                    f.question = 20;
                                    formulaLevels[i] = f;
                                }

                                // The score after "=" goes to the list of the matching type. A key
                                // with any other prefix still creates the band but adds nothing to
                                // it.
                                if (StringUtils.equals(parts[0], noFormula.name()))
                                    f.none.add(Integer.parseInt(parts[1]));
                                if (StringUtils.equals(parts[0], littleFriend.name()))
                                    f.little.add(Integer.parseInt(parts[1]));
                                if (StringUtils.equals(parts[0], bigFriend.name()))
                                    f.big.add(Integer.parseInt(parts[1]));
                                if (StringUtils.equals(parts[0], family.name()))
                                    f.family.add(Integer.parseInt(parts[1]));
                            }
                        }
                    }
                }
                // Published for startPractice, which copies them before changing anything.
                this.formulaLow = formulaLevels[0];
                this.formulaMid = formulaLevels[1];
                this.formulaHigh = formulaLevels[2];

                // Keys are sorted as strings, not numbers. For example "X=-3", "X=10", "X=2" come
                // in that order, because '-' sorts before digits and "1" before "2".
                String[] data = scores.keySet().toArray(new String[0]);
                Arrays.sort(data);

                // With no scored keys, the skill header is hidden. The summary below is still
                // built.
                if (data.length == 0) {
                    findViewById(R.id.skill_header).setVisibility(View.GONE);
                    findViewById(R.id.skill_header_line).setVisibility(View.GONE);
                }

                LayoutInflater inflater = getLayoutInflater();
                LinearLayout skillContainer = (LinearLayout)findViewById(R.id.skill_container);
                // formulas, formulaTexts and teptexts are parallel. Their index i is also the
                // first index of levels and the improve button's tag.
                ProblemGenerator.FormulaType[] formulas = new ProblemGenerator.FormulaType[]{
                        noFormula,
                        littleFriend,
                        bigFriend,
                        family,
                };
                String[] formulaTexts = new String[]{
                        "Không công thức",
                        "Công thức bạn nhỏ",
                        "Công thức bạn lớn",
                        "Công thức bạn thân",
                };
                // Marks which types have at least one scored key. Types without one get no title,
                // no bars and no button.
                boolean[] formulasDisplay = new boolean[]{false, false, false, false};
                for (int i = 0; i < data.length; i++) {
                    String key = data[i];
                    String[] parts = key.split("=");
                    if (StringUtils.equals(parts[0], noFormula.name()))
                        formulasDisplay[0] = true;
                    if (StringUtils.equals(parts[0], littleFriend.name()))
                        formulasDisplay[1] = true;
                    if (StringUtils.equals(parts[0], bigFriend.name()))
                        formulasDisplay[2] = true;
                    if (StringUtils.equals(parts[0], family.name()))
                        formulasDisplay[3] = true;
                }

                String badset = "Con còn yếu ở ";
                String goodset = "Con đã cải thiện được ";
                // Clamped ratios below 0.7 go into the weak list and ratios above it into the
                // improved list. A ratio of exactly 0.7 appears in neither.
                double percentGood = 0.7;

                boolean haveBad = false, haveGood = false;

                for (int i = 0; i < formulas.length; i++) {
                    if (!formulasDisplay[i]) continue;

                    // Hiển thị tiêu đề:

                    TextView title = (TextView)inflater.inflate(R.layout.item_skill_header, null, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.gravity = Gravity.CENTER;

                    params.topMargin = (int)AppUtils.dpToPx(20.0f, this);

                    title.setLayoutParams(params);

                    title.setText(formulaTexts[i]);
                    skillContainer.addView(title);

                    // Walks all sorted keys for every type but adds a bar only for keys of type i.
                    // An inflated view whose key does not match is discarded.
                    for (int j = 0; j < data.length; j++) {
                        String key = data[j];
                        View view = inflater.inflate(R.layout.view_skill_bar, null, false);
                        String[] parts = key.split("=");

                        if (StringUtils.equals(parts[0], formulas[i].name())) {

                            TextView tvValue = (TextView)view.findViewById(R.id.text_value);
                            String text = parts[1];
                            // Non-negative scores get an explicit sign: "3" becomes "+3", while
                            // "-2" stays as is.
                            if (!parts[1].startsWith("-")) {
                                text = "+" + text;
                            }
                            ImageView progress = (ImageView)view.findViewById(R.id.image_progress);
                            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams )progress.getLayoutParams();
                            double percent = scores.get(key);

                            // Clamping to the range 0.05 to 0.999 keeps 1 - percent above zero for
                            // the weight below and keeps a visible sliver for tiny ratios.
                            if (percent >= 1) {
                                percent = 0.999;
                            }
                            if (percent < 0.05) {
                                percent = 0.05;
                            }
                            tvValue.setText(text);
                            int img = 0;
                            // Picks one of ten images by tenth of the ratio. After clamping,
                            // percent is at least 0.05 and below 1, so some image is always
                            // chosen.
                            if (percent < 0.1)
                                img = R.drawable.score1;
                            else if (percent < 0.2)
                                img = R.drawable.score2;
                            else if (percent < 0.3)
                                img = R.drawable.score3;
                            else if (percent < 0.4)
                                img = R.drawable.score4;
                            else if (percent < 0.5)
                                img = R.drawable.score5;
                            else if (percent < 0.6)
                                img = R.drawable.score6;
                            else if (percent < 0.7)
                                img = R.drawable.score7;
                            else if (percent < 0.8)
                                img = R.drawable.score8;
                            else if (percent < 0.9)
                                img = R.drawable.score9;
                            else if (percent <= 1)
                                img = R.drawable.score10;

                            if (img != 0)
                                progress.setImageResource(img);
                            skillContainer.addView(view);
                            // The weight equals percent / (1 - percent): 0.6 gives 1.5, 0.999
                            // gives 999, and 0.05 gives about 0.053.
                            params1.weight = (float)(percent / (1 - percent));
                            progress.setLayoutParams(params1);

                            // Chia thành 10 level, nếu có level x không đạt thì đặt = true
                            for (int k = 1; k <= 10; k++) {
                                // Uses the clamped value, so a perfect ratio (0.999) still sets k
                                // = 10. Every displayed bar therefore marks at least
                                // levels[i][10].
                                double s1 = k * 1.0 / 10.0;
                                if (percent < s1) {
                                    levels[i][k] = true;
                                }
                            }
                            View details = view.findViewById(R.id.skill_details);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            // Lower-case type phrases for the summary sentences, indexed like
                            // formulas.
                            String[] teptexts = new String[] {
                                    "phép toán không công thức",
                                "công thức bạn nhỏ",
                                "công thức bạn lớn",
                                    "công thức bạn thân"
                            };
                            // Appends "phrase score, " to the weak or improved sentence, so each
                            // entry ends with a trailing comma.
                            if (percent < percentGood) {
                                haveBad = true;
                                badset += teptexts[i] + " " + text + ", ";
                            }
                            if (percent > percentGood) {
                                goodset += teptexts[i] + " " + text + ", ";
                                haveGood = true;
                            }
                        }
                    }
                    // The button shows when any bar of this type was below 0.7. Its tag carries i
                    // for onClick. The this listener reads levels and the Formula fields, which
                    // are already final by the time of a click.
                    if (levels[i][7]) {
                        // Display improve button
                        Button btn = (Button)inflater.inflate(R.layout.item_btn_improve, null, false);
                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.gravity = Gravity.CENTER;
                        params.bottomMargin = (int)AppUtils.dpToPx(20.0f, this);
                        btn.setLayoutParams(params);
                        btn.setTag(i);
                        TouchFeedback.attachPressFeedback(btn);
                        btn.setOnClickListener(this);
                        skillContainer.addView(btn);
                    }
                }

                Realm real2 = Realm.getDefaultInstance();
                profileId = app.backend.AppStore.INSTANCE.profile.getId();
                // Completed-lesson logs in the same week window. Their count also decides below
                // whether the summary is shown at all.
                RealmResults<RealmLogCompleteLesson> results2 = real2.where(RealmLogCompleteLesson.class)
                        .between("createdAt", _logger.getWeekAgo(), _logger.getLastSunday())
                        .equalTo("profileId", profileId)
                        .findAll();
                float total = 0;
                int totalLessons = 0;
                for (RealmLogCompleteLesson i : results2) {
                    // Negative percents are left out of the average but still counted in
                    // results2.size() and listed by name.
                    if (i.getPercent() < 0) continue;
                    total += i.getPercent();
                    totalLessons++;
                }

                    Realm c = Realm.getDefaultInstance();
                    int p = app.backend.AppStore.INSTANCE.profile.getId();
                    RealmQuery<RealmLogCompleteTest> query2 = c.where(RealmLogCompleteTest.class)
                            .between("createdAt", _logger.getWeekAgo(), _logger.getLastSunday())
                            .equalTo("profileId", p);

                    RealmResults<RealmLogCompleteTest> allQueries = query2.findAll();

                    int totalGuided = 0, totalFree = 0;
                    for (RealmLogCompleteTest q : allQueries) {
                        // Tests with correctAnswers 0 are counted as one exercise kind and those
                        // with 1 as the other. Any other value is counted in neither.
                        if (q.getCorrectAnswers() == 0) {
                            totalGuided++;
                        }
                        if (q.getCorrectAnswers() == 1) {
                            totalFree++;
                        }
                    }

                // Built as HTML with <br/> breaks and rendered through Html.fromHtml below.
                String desc = "Trong tuần qua ";

                {
                    Realm r = Realm.getDefaultInstance();
                    profileId = app.backend.AppStore.INSTANCE.profile.getId();
                    RealmResults<RealmLogEvent> results3 = r.where(RealmLogEvent.class)
                            .between("createdAt", _logger.getWeekAgo(), _logger.getLastSunday())
                            .equalTo("profileId", profileId)
                            .findAll();
                    int count = 0;
                    // Counts "exitLesson" events in the window, reported as lessons skipped
                    // without reason.
                    for (RealmLogEvent event : results3) {
                        if (StringUtils.equals(event.getName(), "exitLesson")) {
                            count++;
                        }
                    }
                    if (results2.size() > 0) {
                        desc += "con đã hoàn thành " + results2.size() + " bài: ";

                        for (RealmLogCompleteLesson i : results2) {
                            desc += i.getLessonName() + ", ";
                        }
                        // The average is the mean percent times ten, rounded. For example, 0.8 and
                        // 0.9 give 0.85 × 10 = 8.5, which rounds to 9. It is shown only when more
                        // than one lesson has a non-negative percent.
                        if (totalLessons > 1) {
                            desc += " với số điểm trung bình " + Math.round((float) total / (float) totalLessons * 10) + "<br/>";
                        }
                    }

                    if (count > 0) {
                        desc += "Con bỏ qua " + count + " bài không rõ lý do!<br/>";
                    }
                    if (totalGuided > 0 || totalFree > 0) {
                        desc += "Con thực hiện " + totalGuided + " bài gẩy tính và " + totalFree + " bài ảo tính<br/>";
                    }
                    if (haveGood) {
                        desc = desc + goodset + "<br/>";
                    }
                    if (haveBad) {
                        desc = desc + badset + "<br/>";
                    }
                }

                CharSequence sequence;
                // With fewer than two completed lessons, the built summary is replaced by a
                // reminder to study at least two lessons a week. The skill bars above stay. From
                // API 24, fromHtml is called with the compact mode flag.
                if (results2.size() < 2) {
                    playSounds("report_no_data");
                    sequence = "Tuần vừa qua con chưa chủ động học bài! Để việc học toán Soroban đạt hiệu quả con cần đảm bảo mỗi tuần học tối thiểu 2 bài. Ba mẹ chú ý nhắc nhở động viên con nhé!";
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sequence = Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT);
                }
                else {
                    sequence = Html.fromHtml(desc);
                }
                descText.setText(sequence);
            }
        }


    }

    /**
     * Chooses the band by exact equality with 0.5, 0.7 or 1; onClick passes only these. Any other
     * level leaves selectedFormula null and the next lines throw, as does a band field that is
     * null. The JSON round trip makes a separate copy, so nulling the other types' lists leaves
     * the stored bands intact.
     */
    public final void startPractice(int index, double level) {
        Intent intent = new Intent(this, StudyActivity.class);
        Formula selectedFormula = null;
        if (level == 0.5) {
            selectedFormula = JsonHelper.getInstance().fromJson(JsonHelper.getInstance().toJson(this.formulaLow), Formula.class);
        }
        if (level == 0.7) {
            selectedFormula = JsonHelper.getInstance().fromJson(JsonHelper.getInstance().toJson(this.formulaMid), Formula.class);
        }
        if (level == 1) {
            selectedFormula = JsonHelper.getInstance().fromJson(JsonHelper.getInstance().toJson(this.formulaHigh), Formula.class);
        }
        selectedFormula.none         = (index == 0 ? selectedFormula.none : null);
        selectedFormula.little       = (index == 1 ? selectedFormula.little : null);
        selectedFormula.big          = (index == 2 ? selectedFormula.big : null);
        selectedFormula.family       = (index == 3 ? selectedFormula.family : null);

        // StudyActivity receives the trimmed set as JSON under "data", plus "method" set to
        // "practice".
        intent.putExtra("data", JsonHelper.getInstance().toJson(selectedFormula));
        intent.putExtra("method", "practice");
        startActivity(intent);
    }
    /**
     * Picks the lowest band the type reached. Any clamped ratio below 0.5 selects formulaLow, else
     * below 0.7 selects formulaMid, else the k = 10 flag selects formulaHigh. For example, a worst
     * ratio of 0.6 sends formulaMid, which holds every formula of the week below 0.7.
     */
    @Override
    public void onClick(View v) {

        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int index = (int)tag;
            double level = -1;
            if (levels[index][5]) {
                level = 0.5;
            }
            else if (levels[index][7]){
                level = 0.7;
            }
            else if (levels[index][10]){
                level = 1;
            }
            else
                return;
            startPractice(index, level);

        }
    }

    /**
     * Fixed title text for the report screen.
     */
    @Override
    public String getTitleText() {
        return "Báo cáo kết quả học tập";
    }
}
