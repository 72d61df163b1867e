/*
 * Lifecycle stages of a background task; TextRecognitionTask checks for RUNNING before it cancels.
 */
package app.ocr.task;

public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED
}
