/*
 * Checks that the ArchTaskExecutor singleton runs disk work on a separate named thread and posts
 * main-thread work back to the Robolectric main looper, where it runs only once the looper is
 * idled. The disk task completes one future and posts a second, so the two futures trace the hop
 * from the test thread to the disk thread and back.
 */
package app.taskexec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnozo.timeduck.ChannelConsole;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchTaskExecutorTest {

    @Test
    public void diskWorkRunsOnADiskThreadAndMainWorkOnTheMainLooper() throws Exception {
        ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        assertTrue(executor.isMainThread());
        CompletableFuture<String> disk = new CompletableFuture<>();
        CompletableFuture<Boolean> main = new CompletableFuture<>();
        executor.executeOnDiskIO(() -> {
            disk.complete(Thread.currentThread().getName() + " main=" + executor.isMainThread());
            executor.postToMainThread(() -> main.complete(executor.isMainThread()));
        });
        // Disk threads are named arch_disk_io_ plus a number, and isMainThread is false on them.
        assertTrue(disk.get(5, TimeUnit.SECONDS).matches("arch_disk_io_\\d+ main=false"));
        // The posted task has not run yet, since the main looper runs queued work only when
        // idleUntil drains it.
        assertFalse(main.isDone());
        assertTrue(ChannelConsole.idleUntil(main::isDone, 5000) && main.get());
    }
}
