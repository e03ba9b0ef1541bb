package app.backend;

public class StateChangeListener implements io.realm.RealmMigration {
    /**
     * The owner argument is ignored, and the listener keeps no state.
     */
    public StateChangeListener(AppStore owner) {
    }
}
