package libs.oblanex.ChainRunnables;

/***
 * Copies a previous or specified ChainRunnable result into the target ChainRunnable result
 * @param ChainRunnable CopyFrom | Optional. Specify manual CR to copy result from
 * @param ChainRunnable CopyTo | CR to copy the result to
 */
public class CRCopyResult extends ChainRunnable {
	private ChainRunnable CopyFromRunnable = null;
	private ChainRunnable CopyToRunnable = null;
	
	public CRCopyResult(ChainRunnable target) {
		CopyToRunnable = target;
	}
	
	public CRCopyResult(ChainRunnable source, ChainRunnable target) {
		CopyFromRunnable = source;
		CopyToRunnable = target;
	}
	
	public void run() {
		Success = false;
		if (CopyFromRunnable == null) {
			// The previous runnable is stored as the source, so later runs keep copying from it.
			CopyFromRunnable = PreviousRunnable;
		}
		if (CopyFromRunnable != null) {
			// A null target is ignored; this runnable's own Result and Success still reflect the
			// copy.
			try { CopyToRunnable.Result = CopyFromRunnable.Result; } catch(Throwable e) { }
			Result = CopyFromRunnable.Result;
			Success = true;
		}
		super.run();
	}
}
