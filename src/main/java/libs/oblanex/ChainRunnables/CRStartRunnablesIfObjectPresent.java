/*
 * Sets Success to whether the hooked object is still reachable, holding it weakly so this check
 * does not itself keep it alive.
 */
package libs.oblanex.ChainRunnables;

import java.lang.ref.WeakReference;

public class CRStartRunnablesIfObjectPresent extends ChainRunnable {

	private WeakReference<Object> objectHook = null;

	public CRStartRunnablesIfObjectPresent(Object hook) {
		objectHook = new WeakReference<Object>(hook);
	}

	@Override
	public void run() {

		try {
			Success = (objectHook.get() != null);
		} catch(Throwable t) { }

		super.run();

	} // run
}
