/*
 * Compresses a Bitmap into a byte array using the format and quality fixed at construction. The
 * bitmap comes from the constructor, or from the previous runnable's Result when none was given.
 * The bytes then replace Result.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

@Deprecated
public class CREncodeBitmap extends ChainRunnable {

	private final Bitmap.CompressFormat Format;
	private final int Quality;
	
	/**
	 * A version of this ChainRunnable that does receive an input bitmap.
	 * @param BM
	 * @param Format
	 * @param Quality
	 */
	@Deprecated
	public CREncodeBitmap(Bitmap BM, Bitmap.CompressFormat Format, int Quality ) {
		this.Format = Format;
		this.Quality = Quality;
		this.Result = BM;
	}

	@Deprecated
	public CREncodeBitmap(Bitmap.CompressFormat Format, int Quality) {
		this.Format = Format; 
		this.Quality = Quality;
	}

	@Override
	public void run() {
		this.Success = false;
		// The single-pass loop lets each break skip straight to super.run, leaving Success false.
		do {
			Bitmap BM = null;
			if(this.Result == null) {
				this.Result = this.PreviousRunnable.Result;
			}
			try {
				BM = (Bitmap) this.Result;
			} catch (Throwable T) { break; }
			ByteArrayOutputStream baos =  new ByteArrayOutputStream();
			try {
				BM.compress(this.Format, this.Quality, baos);
			} catch (Throwable T) { break; }
			this.Result = baos.toByteArray();
			this.Success = true;
		} while(false);
		super.run();
	}
	
}
