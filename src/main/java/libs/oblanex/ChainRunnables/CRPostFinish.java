package libs.oblanex.ChainRunnables;

/**
 * Calls a receiver with the first runnable of the chain.
 * Use this as the last chain runnable if you want to be sure that an asynchronous task was finished.
 */
public class CRPostFinish extends ChainRunnable {

	/**
	 * Receiver that gets called when the chain has finished.
	 */
	public static interface FinishReceiver {
        public void chainRunnableFinished(ChainRunnable runnable);
    }
	public FinishReceiver Receiver = null;

	public CRPostFinish(FinishReceiver receiver) {
		Receiver = receiver;
	}

	
	 public void run() {
	        
			Success = false;
			
			ChainRunnable CR = this;
			if (Receiver != null) {
				// Walks back to the first runnable of the chain, which is what the receiver gets,
				// not this one.
				while (CR.PreviousRunnable != null) {
					CR = CR.PreviousRunnable;
				}
				// The receiver is called on the thread running this runnable.
				Receiver.chainRunnableFinished(CR);
			}
  		
			Success = true;
			super.run();
		 
	 }

}
