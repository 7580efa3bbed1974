/*
 * Links runnables into chains. Each runnable keeps a list of next runnables and one fail runnable,
 * and after a subclass's work run() calls either all the next ones or the fail one. Before each
 * call it sets the callee's PreviousRunnable, so the callee can read this runnable's Result. The
 * whole chain runs depth-first on one thread; any switch of thread is left to the runnables, which
 * can post through the shared Handler.
 */
package libs.oblanex.ChainRunnables;

import java.security.MessageDigest;
import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import libs.oblanex.Data.AESCryptor;

/**
 * Base of all chain runnables. A subclass does its work, sets Result and Success and then calls
 * super.run(), which starts the next runnables on success or the fail runnable otherwise.
 */
public class ChainRunnable implements Runnable {

	/**
	 * Posts to the UI thread. Bound to the main looper, because the class may first load on a
	 * worker thread.
	 */
	public final static Handler Handler = new Handler(Looper.getMainLooper());

	public Object Result = null;
	/**
	 * Subclasses set this before calling super.run(); the base class never resets it.
	 */
	public boolean Success = false;
	/**
	 * The runnable that started this one; null for the first runnable of a chain.
	 */
	public ChainRunnable PreviousRunnable = null;

	private ArrayList<ChainRunnable> nextRunnables = new ArrayList<ChainRunnable>();
	private ChainRunnable failRunnable = null;

	public Object Result() {
		return Result;
	}

	public boolean Success() {
		return Success;
	}

	/**
	 * Next runnables run in the order they were added.
	 */
	public void addNextRunnable(ChainRunnable next) {
		nextRunnables.add(next);
	}

	/**
	 * Replaces any earlier fail runnable.
	 */
	public void setFailRunnable(ChainRunnable fail) {
		failRunnable = fail;
	}

	/**
	 * Runs synchronously on the calling thread. The lists are kept, so a chain can run again.
	 */
	@Override
	public void run() {
		if (Success) {
			// Depth-first: everything chained below the first next runnable finishes before the
			// second one starts.
			for (ChainRunnable next : nextRunnables) {
				next.PreviousRunnable = this;
				next.run();
			}
		} else if (failRunnable != null) {
			// With Success false and no fail runnable the chain simply stops here.
			failRunnable.PreviousRunnable = this;
			failRunnable.run();
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the string (32 chars), or null if hashing fails. Each call
	 * uses its own digest, so it is safe on several threads at once.
	 */
	public static String md5(String in) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			// MD5 yields 16 bytes, so the hex string has 32 characters.
			byte[] a = digest.digest();
			int len = a.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// Each byte becomes two hex digits, high nibble first, and leading zeros are kept;
				// for example 0x0a becomes "0a".
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Passes straight to AESCryptor, so subclasses need not import it; any exception reaches the
	 * caller.
	 */
	protected static byte[] encrypt(String password, byte[] data) throws Exception {
		return AESCryptor.encrypt(password, data);
	}

	protected static byte[] decrypt(String password, byte[] data) throws Exception {
		return AESCryptor.decrypt(password, data);
	}
}
