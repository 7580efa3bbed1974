/*
 * Checks that a running ThreadController2 runs queued runnables on its own thread, in the order
 * they were added, and that endThread lets the thread end. Each runnable records its name only
 * when Thread.currentThread() is the controller, otherwise "elsewhere". The latch of two waits for
 * both runs before the order is compared, and join gives the thread 5000 ms to stop.
 */
package libs.oblanex.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadController2Test {

	@Test
	public void runnablesRunInOrderOnItsThreadUntilItEnds() throws Exception {
		ThreadController2 thread = ThreadController2.newRunningThreadController();
		List<String> ran = new CopyOnWriteArrayList<String>();
		CountDownLatch done = new CountDownLatch(2);
		for (String name : new String[] { "eins", "zwei" })
			thread.addRunnable(() -> {
				ran.add(Thread.currentThread() == thread ? name : "elsewhere");
				done.countDown();
			});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("eins", "zwei"), ran);

		thread.endThread();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
