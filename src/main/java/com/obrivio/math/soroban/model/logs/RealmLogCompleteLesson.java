package com.obrivio.math.soroban.model.logs;

import io.realm.RealmObject;

import java.util.Date;

/**
 * One completed-lesson log entry. percent is stored without range checks; lessonId and lessonName
 * are independent and either may be null.
 */
public class RealmLogCompleteLesson extends RealmObject {

    public Date createdAt;
    public String lessonId;
    public String lessonName;
    public int profileId;
    public double percent;

    public String getLessonName() {
        return lessonName;
    }

    public double getPercent() {
        return percent;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
