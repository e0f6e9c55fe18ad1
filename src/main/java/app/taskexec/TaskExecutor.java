package app.taskexec;

/**
 * Abstract task executor that defines behavior of the task executor.
 */
public abstract class TaskExecutor {

    /**
     * Posts a Runnable to the main thread to be executed.
     */
    public  abstract void postToMainThread(Runnable runnable);

    /**
     * Executes the given Runnable on Disk IO thread.
     */
    public abstract void executeOnDiskIO(Runnable runnable) ;

    /**
     * @return true if you are on the main thread, false otherwise.
     */
    public abstract boolean isMainThread() ;
}
