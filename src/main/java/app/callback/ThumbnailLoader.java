/*
 * Runs queued thumbnail tasks in FIFO order on one worker thread at a time. For each task the
 * worker sends a message with code 600 to the task's handler, loads the bitmap off the UI thread,
 * then sends a message with the task's type; both carry the task, so the handler can use its views
 * and bitmap. After clear(), the watchdog sees the old worker end and starts a fresh one within
 * about 100 ms, so later enqueue calls are still served.
 */
package app.callback;

import android.os.Message;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.obbelix.disclink.platinum.HLDS;

/**
 * Thumbnail tasks go into a shared queue, and a watchdog restarts the worker after clear() has
 * stopped it. The UI thread and the worker share the queue, which is thread-safe, and the worker
 * fields, which are volatile.
 */
public class ThumbnailLoader {
    /**
     * Created on the first getInstance call; each construction starts its own watchdog thread.
     */
    private static ThumbnailLoader instance = null;

    Queue<ThumbnailTask> pending = new ConcurrentLinkedQueue<>();
    WatchdogThread watchdog = null;
    volatile WorkerThread worker = null;

    // Starts a new worker whenever the previous one has terminated
    class WatchdogThread extends Thread {
        @Override
        public void run() {
            try {
                while(!Thread.currentThread().isInterrupted()) {
                    // TERMINATED is reached only once run() returns, so a stopped worker still
                    // sleeping or loading is left alone until it ends.
                    if(isWorkerTerminated()) {
                        worker = null;
                    }
                    Thread.sleep(100L);
                    // This also starts the first worker, since worker is null at the beginning.
                    if(worker == null) {
                        worker = new WorkerThread();
                        worker.start();
                    }
                }
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Loads one queued thumbnail every 100 ms until stopped
    class WorkerThread extends Thread {
        /**
         * Cleared by clear(). It is checked before each message, so a stopped worker posts nothing
         * more, though a load already running still finishes.
         */
        public volatile boolean running = true;

        @Override
        public void run() {
            try {
                while(running) {
                    Thread.sleep(100L);

                    if(pending.size() > 0 && running) {
                        try {
                            // Throws if another thread emptied the queue after the size check;
                            // that is caught below, and the loop goes on.
                            ThumbnailTask task = pending.remove();
                            if(this.running) {
                                Message.obtain(task.handler, 600, 0, 0, task).sendToTarget();
                            }

                            task.loadBitmap();

                            if(this.running) {
                                Message.obtain(task.handler, task.type, 0, 0, task).sendToTarget();
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public ThumbnailLoader() {
        watchdog = new WatchdogThread();
        watchdog.start();
    }

    public static ThumbnailLoader getInstance() {
        if(instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    private boolean isWorkerTerminated() {
        // False while no worker exists, which the watchdog handles on its own null check.
        boolean ret = worker != null && worker.getState() == Thread.State.TERMINATED;
        return ret;
    }

    public void enqueue(ThumbnailTask task) {
        pending.add(task);
    }

    public void clear() {
        boolean terminated = isWorkerTerminated();

        if(worker != null && !terminated) {
            worker.running = false;
            HLDS.log("ExplorerFragment", "thumbnail clear");
        }
        // Dropping the queue together with stopping the worker means no task queued before clear()
        // is loaded.
        pending.clear();
    }
}
