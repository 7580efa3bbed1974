/*
 * Scales the Bitmap taken from the previous runnable's Result, or from its own Result as a
 * fallback, to a target width or height and leaves the new bitmap as Result. The setters keep at
 * most one target dimension positive, and run sets Success only when a scaled bitmap was produced.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

/**
 * A ChainRunnable to scale a bitmap.
 * Set the width or the height, the other will be scaled proportional.
 * 
 */
public class CRScaleBitmap extends ChainRunnable {
	
	// Constants and declarations.

	private int width = 0;
	private int height = 0;
	
	public void setWidth(int width) {
		this.width = width;
		// A positive width clears height, so only one target is active at a time.
		if (width > 0) this.height = 0;
	}
	
	public void setHeight(int height) {
		this.height = height;
		if (height > 0) this.width = 0;
	}

	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public Bitmap getScaledBitmap() {
    	return (Bitmap) Result;
    }


	@Override
	public void run() {


		Success = false;
		
		Bitmap input =  null;
		try {
			input =  (Bitmap) PreviousRunnable.Result;	
		} catch (Throwable e) { 
			try {
				input =  (Bitmap) Result;	
			} catch (Throwable e1) { } // Just continue
		} // Just continue
		
		// Result is cleared before scaling, so a missing input or an unset target leaves Result
		// null and Success false.
		Result =  null;
		if (input != null)
		{
			if (width > 0) {

				int _width = input.getWidth();
				int _height = input.getHeight();
	
				// The same factor is used on both axes to keep proportions: a target width of 200
				// on a 400x300 input gives 0.5 and a 200x150 result.
				float xScale = (float) width / _width;
	
				Matrix matrix = new Matrix();
				matrix.postScale(xScale, xScale);
				Result =  Bitmap.createBitmap(input, 0, 0, _width, _height, matrix, true);
				
			} else if (height > 0) {
				
				int _width = input.getWidth();
				int _height = input.getHeight();
	
				// The factor comes from the height here: a target height of 150 on a 400x300 input
				// gives 0.5 and a 200x150 result.
				float xScale = (float) height / _height;
	
				Matrix matrix = new Matrix();
				matrix.postScale(xScale, xScale);
				Result =  Bitmap.createBitmap(input, 0, 0, _width, _height, matrix, true);				
			} else {
				Log.e("CRScaleBitmap", "No width or height specified. Scaled nothing.");
			}

		}
		Success = (Result != null);
		

		super.run();

	}

}
