/*
 * Carries out tasks for the executor facade: main-thread work is posted to a Handler on the main
 * Looper, built lazily on first use, and disk IO work goes to a pool of two threads named
 * arch_disk_io_ plus a counter from 0.
 */
package app.taskexec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default task executor implementation.
 * Main thread tasks go to a Handler, disk IO tasks to a fixed thread pool.
 */
public class DefaultTaskExecutor extends TaskExecutor {
    private final Object lock = new Object();
    /**
     * At most two tasks run at once; further tasks wait in the pool's unbounded queue.
     */
    private final ExecutorService diskExecutor =  Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger threadId = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName(String.format("arch_disk_io_%d", threadId.getAndIncrement()));
            return thread;
        }
    });
    /**
     * Being volatile, a thread that sees this non-null also sees the fully built Handler, which
     * the unlocked first check in postToMainThread relies on.
     */
    private volatile Handler mainHandler;

    @Override
    public void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        // post only queues the task, so it runs later on the main thread even when the caller is
        // already on it.
        mainHandler.post(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskExecutor.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
