package com.obrivio.math.soroban.model.logs;

import io.realm.RealmObject;

import java.util.Date;

/**
 * One test log entry. correctAnswers holds the kind of test taken (0 on the soroban, 1 mental) as
 * the weekly report reads it.
 */
public class RealmLogCompleteTest extends RealmObject {

    public Date createdAt;
    public int profileId;
    public int correctAnswers;

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }
}
