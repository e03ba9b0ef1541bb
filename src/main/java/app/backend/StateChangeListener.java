package app.backend;

public class StateChangeListener implements g.a.u {
    /**
     * The owner argument is ignored, and the listener keeps no state.
     */
    public StateChangeListener(AppStore owner) {
    }
}
