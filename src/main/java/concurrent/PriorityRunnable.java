/*
 * Wraps a task so that, on whichever thread runs it, the Android thread priority is set first and
 * the task runs after.
 */
package concurrent;

final class PriorityRunnable implements Runnable {
    private final Runnable runnable;
    private final int priority;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    public final void run() {
        android.os.Process.setThreadPriority(this.priority);
        this.runnable.run();
    }
}
