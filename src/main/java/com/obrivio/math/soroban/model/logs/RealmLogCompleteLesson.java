package com.obrivio.math.soroban.model.logs;

import g.a.h0;
import io.realm.RealmObject;

import java.util.Date;

/**
 * One completed-lesson log entry. Stars and percent are stored without range checks; lessonName
 * and lessonCode are independent and either may be null.
 */
public class RealmLogCompleteLesson extends RealmObject implements h0 {

    public Date completedAt;
    public String lessonName;
    public String lessonCode;
    public int stars;
    public double percent;

    @Override
    public Date b() {
        return completedAt;
    }

    @Override
    public String e() {
        return lessonName;
    }

    @Override
    public int a() {
        return stars;
    }

    @Override
    public double g() {
        return percent;
    }

    @Override
    public String q() {
        return lessonCode;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
