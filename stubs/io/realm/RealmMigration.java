// Stand-in for Realm Java's io.realm.RealmMigration. The stand-in starts a store anew when it was written under
// another schema version or class shape, so no migration member is called.
package io.realm;

public interface RealmMigration {
}
