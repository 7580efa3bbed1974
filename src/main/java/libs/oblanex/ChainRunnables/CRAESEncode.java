/*
 * Encrypts bytes with a password fixed at construction, taking input from the previous runnable's
 * result or else this runnable's own Result, then continues the chain.
 */
package libs.oblanex.ChainRunnables;

/***
 * Encodes a AES encrypted data using a password
 * @param String Password | Optional. Password to use
 */
public class CRAESEncode extends ChainRunnable {
	private String pass;
	
	public CRAESEncode(String Password) {
		pass = Password;
		if (pass == null) {
			pass = "DEFAULT_PASSWORD_PLACEHOLDER";
		}
	}
	
	public void run() {
		byte[] inp = null;
		try { 
			inp = (byte[])PreviousRunnable.Result;
		} catch(Throwable e) { }
		if (inp == null) {
			try { 
				// String inputs become bytes with getBytes(), which uses the platform default
				// charset. A failed cast or a null PreviousRunnable throws, is swallowed, and the
				// next source is tried.
				inp = ((String)PreviousRunnable.Result).getBytes();
			} catch(Exception e) { }
		}
		if (inp == null) {
			try { 
				inp = (byte[])Result;
			} catch(Exception e) { }
		}
		if (inp == null) {
			try { 
				inp = ((String)Result).getBytes();
			} catch(Exception e) { }
		}
		if (inp != null) {
			try {
				Result = null;
				Result = encrypt(pass, inp);
			} catch(Throwable e) { }
		}
		Success = (Result != null);
		super.run();
	}
}
