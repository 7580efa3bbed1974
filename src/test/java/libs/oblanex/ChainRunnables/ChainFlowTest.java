/*
 * Checks two flow behaviours of a chain. A file read passes through a pause and a result copy to a
 * success receiver. A presence guard given a null object stops the chain before its next runnable.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chain's flow runnables: CRPause, CRCopyResult, CRPostSuccess, CRStartRunnablesIfObjectPresent. */
@RunWith(RobolectricTestRunner.class)
public class ChainFlowTest {

	private final List<ChainRunnable> finished = new ArrayList<ChainRunnable>();

	@Test
	public void aPauseHandsTheResultOnAndAGoneObjectStopsTheChain() {
		CRReadFile read = new CRReadFile("stubs/station/www/streams/titles.txt");
		CRPause pause = new CRPause(20);
		ChainRunnable target = new ChainRunnable();
		CRCopyResult copy = new CRCopyResult(target);
		CRPostSuccess post = new CRPostSuccess(finished::add);
		read.addNextRunnable(pause);
		pause.addNextRunnable(copy);
		copy.addNextRunnable(post);
		read.run();
		// The receiver is handed the chain's first runnable, read, not the post step itself.
		assertEquals(List.of(read), finished);
		// CRCopyResult put read's result into the separate target runnable.
		assertEquals(read.Result, target.Result);

		// With a null object the guard starts none of its next runnables, so post is not reached
		// and finished stays at the one entry from above.
		CRStartRunnablesIfObjectPresent hook = new CRStartRunnablesIfObjectPresent(null);
		hook.addNextRunnable(post);
		hook.run();
		assertEquals(1, finished.size());
	}
}
