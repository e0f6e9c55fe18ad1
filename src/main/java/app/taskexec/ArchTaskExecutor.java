/*
 * Provides one process-wide task executor: getInstance lazily creates the single instance, and
 * each TaskExecutor method forwards to the delegate, which starts as its own DefaultTaskExecutor.
 */
package app.taskexec;

import java.util.concurrent.Executor;

/** Executors Helper class
 * 1. 主线程的任务执行
 * 2. 子线程的IO任务执行
 */
public class ArchTaskExecutor extends TaskExecutor {
    private TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
    private static volatile ArchTaskExecutor instance;
    /**
     * Field initializers run in textual order, so defaultTaskExecutor is already set when this
     * reads it; declared above it, delegate would start as null.
     */
    private TaskExecutor delegate = defaultTaskExecutor;

    private ArchTaskExecutor(){}

    // These executors are built but never kept.
    static {
        new Executor() {
            @Override
            public void execute(Runnable command) {
                getInstance().postToMainThread(command);
            }
        };
        new Executor() {
            @Override
            public void execute(Runnable command) {
                getInstance().executeOnDiskIO(command);
            }
        };
    }

    /**
     * The fast path reads the volatile field without locking, and the second null check under the
     * class lock stops two racing callers from each creating an instance.
     */
    public static ArchTaskExecutor getInstance() {
        if(instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if(instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }


    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
