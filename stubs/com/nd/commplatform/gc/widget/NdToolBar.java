// Stand-in for the NdCommplatform SDK's floating toolbar: a small solid square in the activity's
// window. pos places it: 1 top left, 2 top right, 3 middle left, 4 middle right, 5 bottom left,
// 6 bottom right; any other pos, top left.
package com.nd.commplatform.gc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NdToolBar
{
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };

	private final View view;

	private NdToolBar(Context ctx, int pos)
	{
		view = new View(ctx);
		view.setBackgroundColor(Color.rgb(255, 140, 0));
		view.setVisibility(View.GONE);
		int gravity = pos >= 1 && pos <= GRAVITY.length ? GRAVITY[pos - 1] : GRAVITY[0];
		((Activity) ctx).addContentView(view, new FrameLayout.LayoutParams(64, 64, gravity));
	}

	public static NdToolBar create(Context ctx, int pos)
	{
		return new NdToolBar(ctx, pos);
	}

	public void show()
	{
		view.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		view.setVisibility(View.GONE);
	}

	public void recycle()
	{
		((ViewGroup) view.getParent()).removeView(view);
	}
}
