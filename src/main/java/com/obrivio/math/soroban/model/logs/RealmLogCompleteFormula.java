package com.obrivio.math.soroban.model.logs;

import g.a.g0;
import io.realm.RealmObject;

import java.util.Date;

/**
 * One completed-formula log entry. Nothing here ties completed to completedAt, so a row can be
 * marked completed with a null date, or the reverse.
 */
public class RealmLogCompleteFormula extends RealmObject implements g0 {

    public boolean completed;
    public Date completedAt;
    public String formulaText;
    public int score;
    public int attempts;


    @Override
    public boolean f() {
        return completed;
    }

    @Override
    public Date b() {
        return completedAt;
    }

    @Override
    public String o() {
        return formulaText;
    }

    @Override
    public int a() {
        return score;
    }

    @Override
    public int p() {
        return attempts;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public void setFormulaText(String formulaText) {
        this.formulaText = formulaText;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
}
