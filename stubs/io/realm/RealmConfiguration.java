// Stand-in for Realm Java's io.realm.RealmConfiguration: where the in-process store keeps its file, its key and
// its schema version.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final byte[] key;
    final long schemaVersion;

    RealmConfiguration(File file, byte[] key, long schemaVersion) {
        this.file = file;
        this.key = key;
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {
        private byte[] key;
        private long schemaVersion;

        /** The store is the file "default.realm" in the files dir of the context given to Realm.init. */
        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** Every RealmModel class may be stored, so the modules' class lists are not consulted. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        /** The stand-in always starts a store anew when it cannot read it under this schema. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            this.key = key;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), "default.realm"), key, schemaVersion);
        }
    }
}
