/*
 * Passes the previous Result through, requests a garbage collection and reports success.
 */
package libs.oblanex.ChainRunnables;

public class CRGarbageCollect extends ChainRunnable {
	@Override
	public void run() {
		try {
			this.Result = this.PreviousRunnable.Result;
		} catch(Throwable T) { }
		System.gc();
		this.Success = true;
		super.run();
	}
}
