/*
 * Lists the six RealmObject classes that form this Realm module's schema: the profile, the lesson
 * and the four log kinds for lessons, tests, formulas and events.
 */
package com.obrivio.math.soroban.model;

import com.obrivio.math.soroban.model.logs.RealmLogCompleteFormula;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteTest;
import com.obrivio.math.soroban.model.logs.RealmLogEvent;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        RealmProfile.class,
        RealmLesson.class,
        RealmLogCompleteLesson.class,
        RealmLogCompleteTest.class,
        RealmLogCompleteFormula.class,
        RealmLogEvent.class,
        })
public class MyRealmModule {
}
