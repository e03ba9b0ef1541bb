package app.course.model;

/**
 * Constants are lower camel case, so name() gives keys like lessonIndex, and renaming one changes
 * that string.
 */
public enum EventParam {
    /** Duration for a specific case */
    duration,

    userLevel,

    gameIndex,
    /** Type of the game */
    gameType,
    answerCount,
    /** Score of the game */
    score,
    /** Full lesson */
    fullLesson,
    correct,
    count,
    time,
    paymentMethod,

    activationMethod,
    //Current lesson index
    lessonIndex,
    //Count game in lesson
    gameCount,
    success,
    eventName,
    page,
    exerciseName,
    userLanguage,
    activityName,
    action,
}
