/*
 * Decrypts bytes with a password fixed at construction, taking input from the previous runnable's
 * result or else this runnable's own Result, then continues the chain.
 */
package libs.oblanex.ChainRunnables;

/***
 * Decodes a AES encrypted data using a password
 * @param String Password | Optional. Password to use
 */
public class CRAESDecode extends ChainRunnable {
	private String pass;
	
	public CRAESDecode(String Password) {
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
				inp = ((String)PreviousRunnable.Result).getBytes();
			} catch(Throwable e) { }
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
				// Result is cleared before decrypting, so a decrypt that throws leaves it null and
				// Success false.
				Result = null;
				Result = decrypt(pass, inp);
			} catch(Throwable e) { }
		}
		Success = (Result != null);
		super.run();
	}
}
