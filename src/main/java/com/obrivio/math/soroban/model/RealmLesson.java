package com.obrivio.math.soroban.model;

import g.a.e0;
import io.realm.RealmObject;

/**
 * Persisted lesson row. Setters assign directly with no checks, so a null title or imageUrl, or a
 * negative score or count, is stored as given.
 */
public class RealmLesson extends RealmObject implements e0 {

    public int sortOrder;
    public String title;
    public int score;
    public int count;
    public String imageUrl;

    @Override
    public int c() {
        return sortOrder;
    }

    @Override
    public String e() {
        return title;
    }

    @Override
    public int a() {
        return score;
    }

    @Override
    public int i() {
        return count;
    }

    @Override
    public String n() {
        return imageUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
