package libs.oblanex.ChainRunnables;

@Deprecated
public class CRPostSuccess extends ChainRunnable {

    /**
     * Receiver that is called in the run method with the first runnable of the chain.
     */
    public static interface SuccessReceiver {
        public void chainRunnableFinished(ChainRunnable runnable);
    }
    public SuccessReceiver Receiver = null;

    /**
     * Allows to set a receiver.
     * @param receiver Receiver to call.
     */
    @Deprecated
    public CRPostSuccess(SuccessReceiver receiver) {
        Receiver = receiver;
    }

    public void run() {
        Success = false;
        // The outcome of earlier runnables is not checked; the receiver is called whenever this
        // runs.
        ChainRunnable CR = this;
        if (Receiver != null) {
            // Follows PreviousRunnable links back to the first runnable of the chain.
            while (CR.PreviousRunnable != null) {
                CR = CR.PreviousRunnable;
            }
            Receiver.chainRunnableFinished(CR);
        }
        Success = true;
        super.run();
    }

}
