// Stand-in for Realm Java's io.realm.RealmModel (the real library's native part does not load on a desktop JVM).
package io.realm;

import java.io.Serializable;

/** Marks a class whose objects the in-process Realm stand-in stores; they are kept by Java serialization. */
public interface RealmModel extends Serializable {
}
