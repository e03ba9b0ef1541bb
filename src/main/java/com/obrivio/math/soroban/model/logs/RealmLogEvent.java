package com.obrivio.math.soroban.model.logs;

import g.a.j0;
import io.realm.RealmObject;

import java.util.Date;

/**
 * One logged event. eventData is a free-form string stored as given, and repeatCount has no bounds
 * here.
 */
public class RealmLogEvent extends RealmObject implements j0 {
    public Date occurredAt;
    public String eventName;
    public String eventData;
    public int repeatCount;

    @Override
    public Date b() {
        return occurredAt;
    }

    @Override
    public String d() {
        return eventName;
    }

    @Override
    public String r() {
        return eventData;
    }

    @Override
    public int a() {
        return repeatCount;
    }

    public void setOccurredAt(Date occurredAt) {
        this.occurredAt = occurredAt;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
