/*
 * Runs a subclass's work on a shared pool and hands the result back through a main-looper Handler.
 * status moves from PENDING to RUNNING in execute, then to FINISHED on the main thread after
 * delivery. cancelled is read there just before onPostExecute.
 */
package app.ocr.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a worker thread; onPreExecute and onPostExecute run on the main thread.
 * A cancelled task skips onPostExecute.
 */
public abstract class BackgroundTask<P, Pr, R> {

    /**
     * The cached pool creates threads on demand and reuses idle ones; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile TaskState status = TaskState.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    public abstract R doInBackground(P... params);

    public void onPreExecute() {
    }

    public void onPostExecute(R result) {
    }

    /** Call on the main thread. */
    @SafeVarargs
    public final BackgroundTask<P, Pr, R> execute(P... params) {
        status = TaskState.RUNNING;
        onPreExecute();
        future = executor.submit(() -> {
            // If doInBackground throws, the Future keeps the exception, nothing is posted, and
            // status stays RUNNING.
            R result = doInBackground(params);
            mainHandler.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
                status = TaskState.FINISHED;
            });
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no future, so this only marks the task and returns true. A task
        // whose result is already posted but not yet delivered still skips onPostExecute.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final TaskState getStatus() {
        return status;
    }
}
