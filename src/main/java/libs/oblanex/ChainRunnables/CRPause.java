package libs.oblanex.ChainRunnables;

/** Just pauses for the given amount of millisecons.
 * Default are 50 milliseconds.
 */

public class CRPause extends ChainRunnable {
	
	// Constants and delcarations.

	private final long millis;
	

	// Constructors.
	
	public CRPause() {
        millis = 50L;
	}
	
	/**
	 * 
	 * @param Milliseconds time to pause in milliseconds
	 */
	public CRPause(long Milliseconds) {
        millis = Milliseconds;
	}



	//
	//
	// Implementation of the ChainRunnable.
	
    public void run() {
    	
    	Success = false;
		
    	try {
    		// Passes the previous Result through unchanged so a pause can sit between two steps;
    		// without a previous runnable Result stays as it was.
    		Result = PreviousRunnable.Result;
    	} catch (Throwable e) {  } // Just continue
    	
		try {
			Thread.sleep(millis);
		} catch (Throwable t) {
			t.printStackTrace();
			// Ignore
		}
    	
    	Success = true;
    	super.run();
	}

}
