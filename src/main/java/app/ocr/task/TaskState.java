package app.ocr.task;

/**
 * Declaration order is PENDING, RUNNING, FINISHED; ordinal() follows it.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED;

    TaskState() {
    }

    /**
     * Returns a new array on each call, so a caller's changes never reach other callers.
     */
    public static final TaskState[] allStates() {
        return new TaskState[]{PENDING, RUNNING, FINISHED};
    }
}
