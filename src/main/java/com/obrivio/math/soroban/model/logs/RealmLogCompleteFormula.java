package com.obrivio.math.soroban.model.logs;

import io.realm.RealmObject;

import java.util.Date;

/**
 * One completed-formula log entry; score holds the formula number. Nothing here ties completed to
 * createdAt, so a row can be marked completed with a null date, or the reverse.
 */
public class RealmLogCompleteFormula extends RealmObject {

    public boolean completed;
    public Date createdAt;
    public String formulaText;
    public int profileId;
    public int score;


    public boolean isCompleted() {
        return completed;
    }

    public String getFormulaText() {
        return formulaText;
    }

    public int getScore() {
        return score;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFormulaText(String formulaText) {
        this.formulaText = formulaText;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
