/*
 * Runs as one link in a ChainRunnable chain. It takes a bitmap, either src or the previous link's
 * Result, draws it into a new bitmap clipped to a rounded rectangle and stores that as its Result.
 * It then hands on to the base run, which picks the next runnables or the fail runnable.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/***
 * Makes an ARGB_8888 copy of a bitmap with rounded corners. The source keeps its own alpha.
 * @param float radius | Corner radius in pixels
 * @param Bitmap src | Optional. Used instead of the previous runnable's result
 */
public class CRRoundBitmapCorners extends ChainRunnable {
	private float radius;
	public Bitmap src = null;

	public CRRoundBitmapCorners(float radius) {
		this.radius = radius;
	}

	@Override
	public void run() {
		// Cleared first, so a rerun without input reports failure instead of the last output.
		Success = false;
		Result = null;

		Bitmap input = src;
		if (input == null) {
			// A previous result that is not a Bitmap, or no previous runnable at all, throws here
			// and leaves input null, which ends in failure.
			try { input = (Bitmap)PreviousRunnable.Result; } catch(Throwable e) { }
		}

		if (input != null) {
			Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			// The shader paints the source, so pixels outside the rounded rect stay transparent.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The rectangle covers the whole bitmap; a radius of 0 gives a plain copy.
			canvas.drawRoundRect(new RectF(0, 0, input.getWidth(), input.getHeight()), radius, radius, paint);
			Result = output;
		}

		Success = (Result != null);
		super.run();
	}
}
