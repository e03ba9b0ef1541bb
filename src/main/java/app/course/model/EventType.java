/*
 * Lists event kinds as bare enum constants for lessons, games, practice, app start, orders,
 * activation and activity lifecycle.
 */
package app.course.model;

public enum EventType {
    lessonLength,
    gameStart,
    gameFinish,

    lessonExit,

    gameAnswer,

    gameSelectInPractice,
    practiceExit,

    appStart,
    makeOrder,

    activate,

    lessonSelect,
    welcome,

    activityCreated,
    activityResume,
    activityPause,
    gameAction,

}
