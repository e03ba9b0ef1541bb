package com.obrivio.math.soroban.model;

import g.a.f0;
import io.realm.RealmObject;

/**
 * Persisted profile row. Setters assign directly with no checks, so a null language, name or
 * avatarPath, and any level or age, is stored unchanged.
 */
public class RealmProfile extends RealmObject implements f0 {
    public String language;
    public int level;
    public int age;
    public String name;
    public String avatarPath;

    @Override
    public String m() {
        return language;
    }

    @Override
    public int h() {
        return level;
    }

    @Override
    public int c() {
        return age;
    }

    @Override
    public String l() {
        return name;
    }

    @Override
    public String d() {
        return avatarPath;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
