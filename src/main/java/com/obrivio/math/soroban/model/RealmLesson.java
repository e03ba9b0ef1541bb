package com.obrivio.math.soroban.model;

import io.realm.RealmObject;

/**
 * Persisted lesson row: the best score of one profile in one lesson. Setters assign directly with
 * no checks, so a null lessonId or status, or a negative score, is stored as given.
 */
public class RealmLesson extends RealmObject {

    public int id;
    public String lessonId;
    public int profileId;
    public int score;
    public String status;

    public int getScore() {
        return score;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
