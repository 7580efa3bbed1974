package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.graphics.Bitmap;

public class CRLoadCachedImage extends ChainRunnable {
	private final String Url;
	private final Context context;
	private CRHttpConnection http = null;
	private CRReadCache read = null;
	private CRWriteCache writ = null;
	private CRDecodeBytesToBitmap deco = null;
	
	/**
	 * This ChainRunnable will do everything to get an image from the HTTP link passed to the constructor.
	 * It will try to reuse cached contents.
	 * @param CRContext the Context used for File IO operations.
	 * @param CRURL The HTTP Url of the image.
	 */
	public CRLoadCachedImage(Context CRContext, String CRURL) {
		Url = CRURL;
		context = CRContext;
	}
	
	public Bitmap ResultingBitmap = null;
	
	public int Tag = 0;
	
	@Override
	public void run() {
		this.Success = false;
		do {
			try {
				read = new CRReadCache(context, Url);
				read.run();
				// A cached entry that fails to decode ends the run without trying the network.
				if(read.Success) {
					deco = new CRDecodeBytesToBitmap();
					deco.PreviousRunnable = read;
					deco.run();
					if(deco.Success) {
						this.Success = true;
						this.ResultingBitmap = (Bitmap)deco.Result;
						this.Result = this.ResultingBitmap;
					} else {
						break;
					}
				} else {
					http = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, Url);
					http.run();
					if(http.Success) {
						// deco has no previous runnable, so its read of PreviousRunnable throws
						// and it decodes its own Result.
						deco = new CRDecodeBytesToBitmap();
						deco.Result = http.Result;
						deco.run();
						// A body that is no image (an error page) decodes to null and is not cached.
						if(deco.Success && deco.Result != null) {
							// The cache write result is not checked.
							writ = new CRWriteCache(context, Url);
							writ.PreviousRunnable = http;
							writ.run();
							this.Success = true;
							this.ResultingBitmap = (Bitmap)deco.Result;
							this.Result = this.ResultingBitmap;
						} else {
							break;
						}
					} else {
						break;
					}
				}
			} catch(Throwable T) { break; }
		} while(false);
		// End do { .. } while(false);
		super.run();
	}

}
