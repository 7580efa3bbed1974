/*
 * Loads a scaled image in two runs. The first run reads only the cache entry keyed by URL plus
 * size and decodes it; when that fails, NeedsLoadImage turns true and the caller runs it again.
 * The second run loads the full image through CRLoadCachedImage, scales it to the size and caches
 * a JPEG of the result under the same key.
 */
package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class CRLoadScaledCachedImage extends ChainRunnable {
	public Bitmap scaledImage = null;
	private final int _size;
	private String _url;
	private CRReadCache read = null;
	private CRLoadCachedImage crldimg = null;
	/**
	 * The stage flags persist across runs and decide which stage the next run performs.
	 */
	private boolean Stage1Executed = false; // Tried to load from cache only
	private boolean Stage2Executed = false; // Tried to load from http
	private Context context;
	
	public CRLoadScaledCachedImage(String originalUrl, int scaledSize, Context context) {
		_size = scaledSize;
		_url = originalUrl;
		this.context = context;
	}
	
	public boolean NeedsLoadImage() {
		// It needs to load the image if it failed to load the scaled image and it did try to load from cache only.
		return (Stage1Executed && !Stage2Executed) && (!this.Success);
	}
	
	@Override
	public void run() {
		this.Success = false;
		String inpUrl = _url;
		// Runs at most once; each break stops at the first source whose cast or conversion does
		// not throw.
		while(inpUrl == null) {
			try { inpUrl = (String)this.PreviousRunnable.Result; break; } catch(Throwable T) { }
			try { inpUrl = new String((byte[])this.PreviousRunnable.Result); break; } catch(Throwable T) { }
			try { inpUrl = (String)this.Result; break; } catch(Throwable T) { }
			try { inpUrl = new String((byte[])this.Result); break; } catch(Throwable T) { }
			break;
		}
		_url = inpUrl;
		boolean done = false;
		while(!done) {
			done = true;
			try {
				if(!Stage1Executed) {
					Stage1Executed = true;
					// Just try to load the image from cache.
					read = new CRReadCache(context, inpUrl+_size);
					read.run();
					if(read.Success) {
						CRDecodeBytesToBitmap deco = new CRDecodeBytesToBitmap();
						deco.PreviousRunnable = read;
						deco.run();
						if(deco.Success) {
							this.Success = true;
							this.scaledImage = (Bitmap)deco.Result;
							this.Result = this.scaledImage;
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					Stage2Executed = true;
					crldimg = new CRLoadCachedImage(context, _url);
					crldimg.run();
					if(crldimg.Success) { 
						scaledImage = libs.oblanex.Helpers.BitmapOption.ScaleShorterBoundOfBitmapToSize(crldimg.ResultingBitmap, _size);
						this.Result = this.scaledImage;
						// Success is set before compressing and writing, so a failure there still
						// leaves the run successful.
						this.Success = true;
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						scaledImage.compress(Bitmap.CompressFormat.JPEG, 85, stream);
						byte[] byteArray = stream.toByteArray();
						CRWriteCache wr = new CRWriteCache(context, _url+_size, false);
						wr.Result = byteArray;
						wr.run();
					} else {
						break;
					}
				}
			} catch(Throwable T) { T.printStackTrace(); break; }
		}
		super.run();
	}
}
