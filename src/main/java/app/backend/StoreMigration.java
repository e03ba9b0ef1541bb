package app.backend;

public class StoreMigration implements io.realm.RealmMigration {
    /**
     * The owner argument is ignored, and the listener keeps no state.
     */
    public StoreMigration(AppStore owner) {
    }
}
