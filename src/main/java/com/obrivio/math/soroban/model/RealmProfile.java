package com.obrivio.math.soroban.model;

import io.realm.RealmObject;

/**
 * Persisted profile row. Setters assign directly with no checks, so a null language, name or
 * avatar, and any level or id, is stored unchanged. language is the teacher's voice key (the sound
 * folder), avatar a drawable name, level the index of the profile's current lesson.
 */
public class RealmProfile extends RealmObject {
    public String language;
    public int level;
    public int id;
    public String name;
    public String avatar;

    public String getLanguage() {
        return language;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
