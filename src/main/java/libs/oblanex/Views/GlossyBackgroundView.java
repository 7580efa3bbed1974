/*
 * Paints a two-band glossy background from one color: the upper 45% holds a lightened gradient and
 * the rest a gradient running from the base color toward a darker one. setBackgroundColor builds
 * the LayerDrawable and onLayout re-applies the band insets whenever the view is laid out. Until
 * setBackgroundColor has been called, the drawable is null and onLayout only logs the resulting
 * exception.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import libs.oblanex.Helpers.DrawableMaker;
import libs.oblanex.Parsers.WColor;

public class GlossyBackgroundView extends View
{
	protected LayerDrawable myBgDrawable;

	public GlossyBackgroundView(Context context)
	{
		super(context);
		this.myBgDrawable = null;
	}

	public GlossyBackgroundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.myBgDrawable = null;
	}

	public GlossyBackgroundView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.myBgDrawable = null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		try
		{
			// With a height of 100, the top band is 45 pixels and the bottom 55; layer 0 is inset
			// from the bottom by 55 and layer 1 from the top by 45, so the bands meet without
			// overlapping.
			int topHeight = (int) (this.getHeight() * 0.45f);
			int botHeight = this.getHeight() - topHeight;

			this.myBgDrawable.setLayerInset(0, 0, 0, 0, botHeight);
			this.myBgDrawable.setLayerInset(1, 0, topHeight, 0, 0);
		}
		catch (Exception e)
		{
			Log.e("GlossyBackgroundView", "EXC");
			e.printStackTrace();
		}
	}

	@Override
	public void setBackgroundColor(int bgColor)
	{
		// The plain color is replaced by transparent, so only the layered drawable below is
		// visible.
		super.setBackgroundColor(Color.TRANSPARENT);

		try
		{
			WColor base = new WColor();
			base.FromIntColor(bgColor);
			// Each shade mixes the base with black or white at the base's own alpha, so the bands
			// keep the given transparency; the white weights of 35 and 15 make the gloss fade
			// downward.
			WColor bottom = base.AddColor(new WColor(0, 0, 0, base.Alpha), 25);
			WColor glossTop = base.AddColor(new WColor(255, 255, 255, base.Alpha), 35);
			WColor glossBottom = base.AddColor(new WColor(255, 255, 255, base.Alpha), 15);

			this.myBgDrawable = new LayerDrawable(new GradientDrawable[] {
					DrawableMaker.MakeVerticalGradient(glossTop.ToIntColor(), glossBottom.ToIntColor()),
					DrawableMaker.MakeVerticalGradient(base.ToIntColor(), bottom.ToIntColor()) });

			this.setBackgroundDrawable(this.myBgDrawable);

			// The insets are set here as well, because a color change after layout would not
			// trigger onLayout again; before layout the height is 0, and the next onLayout
			// corrects the insets.
			int topHeight = (int) (this.getHeight() * 0.45f);
			int botHeight = this.getHeight() - topHeight;

			this.myBgDrawable.setLayerInset(0, 0, 0, 0, botHeight);
			this.myBgDrawable.setLayerInset(1, 0, topHeight, 0, 0);
		}
		catch (Exception e)
		{
			Log.e("GlossyBackgroundView", "EXC");
			e.printStackTrace();
		}
	}
}
