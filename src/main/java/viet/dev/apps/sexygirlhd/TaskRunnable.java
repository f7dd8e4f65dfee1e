/*
 * Adapts a subclass's execute method to Runnable. run calls execute, and any Exception it throws
 * goes to failWith, which sets that exception on the task completion source when there is one.
 * Built with the no-argument constructor, the source is null, so failures are only swallowed.
 */
package viet.dev.apps.sexygirlhd;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskRunnable implements Runnable {

    public final TaskCompletionSource taskSource;

    public TaskRunnable() {
        taskSource = null;
    }

    public TaskRunnable(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }
    
    public abstract void execute();

    public final TaskCompletionSource getTaskSource() {
        return taskSource;
    }
    
    public final void failWith(Exception e) {
        if (taskSource != null) {
            // trySetException does not throw if the task is already complete, so a late failure
            // cannot break run.
            taskSource.trySetException(e);
        }
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            failWith(e);
        }
    }
}
