package app.course.model;

/**
 * Paused sits between Playing and Finished, so reordering changes ordinal() values.
 */
public enum GameState {
    /** No started */
    None,
    /** Is playing */
    Playing,
    Paused,
    /** Is finished */
    Finished,

}
