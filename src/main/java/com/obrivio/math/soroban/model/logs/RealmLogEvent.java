/*
 * Persisted event log row that ties an event name and a value to a profile and a creation time.
 * Its setters assign each field unchanged.
 */
package com.obrivio.math.soroban.model.logs;

import io.realm.RealmObject;

import java.util.Date;

/**
 * One logged event. value is a free-form string stored as given.
 */
public class RealmLogEvent extends RealmObject {
    public Date createdAt;
    public String name;
    public String value;
    /**
     * A plain int rather than a link to RealmProfile, so nothing here keeps it pointing at an
     * existing profile.
     */
    public int profileId;

    public String getName() {
        return name;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
}
