package com.obrivio.math.soroban.model.logs;

import g.a.i0;
import io.realm.RealmObject;

import java.util.Date;

/**
 * One test log entry. correctAnswers is not checked against totalQuestions, and totalQuestions may
 * be zero, so any ratio of the two needs a guard.
 */
public class RealmLogCompleteTest extends RealmObject implements i0 {

    public Date takenAt;
    public int correctAnswers;
    public int totalQuestions;

    @Override
    public Date b() {
        return takenAt;
    }

    @Override
    public int a() {
        return correctAnswers;
    }

    @Override
    public int k() {
        return totalQuestions;
    }

    public void setTakenAt(Date takenAt) {
        this.takenAt = takenAt;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }
}
