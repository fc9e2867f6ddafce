package unnamed;

import android.os.AsyncTask;

public class TaskRunner {

    /**
     * Runs the task on the shared thread pool, so tasks do not wait for each other as they do
     * with AsyncTask.execute.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void run(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }
}
