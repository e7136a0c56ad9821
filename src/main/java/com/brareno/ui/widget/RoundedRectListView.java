/*
 * A ListView with rounded corners: its background and a clip path share one radius, read once from
 * resources into a static field on first construction. onSizeChanged rebuilds the clip for the new
 * size, and dispatchDraw applies it around the children. performItemClick swallows clicks on a
 * PPListAdapter's load-more position.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

import java.lang.reflect.Method;

/**
 * listView which supports rounded corner.
 */
public class RoundedRectListView extends ListView {
	private Path mClip;
	/**
	 * A value of -1 marks the radius as not yet loaded. After the first constructor runs, it holds
	 * the pixel offset, shared by every instance.
	 */
	private static float RADIUS = -1;

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (RADIUS < 0) {
			Resources r = context.getResources();
			RADIUS = r.getDimensionPixelOffset(R.dimen.pp_listview_radius);
		}
		init();
	}

	private void init() {
		GradientDrawable g = new GradientDrawable();
		g.setCornerRadius(RADIUS);
		g.setColor(0xfff2f2f2);
		setBackgroundDrawable(g);
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);
		StateListDrawable selector = new StateListDrawable();

		GradientDrawable selcDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0xffe6e6e6, 0xffe6e6e6});
		selector.addState(ListView.PRESSED_ENABLED_STATE_SET, selcDrawable);
		// Unpressed rows use the background colour, so only pressed rows stand out.
		GradientDrawable selectDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0xfff2f2f2, 0xfff2f2f2});
		selector.addState(ListView.EMPTY_STATE_SET, selectDrawable);
		setSelector(selector);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// Looked up by reflection and invoked with null to drop the overscroll footer. If
				// the lookup or the call fails, the failure is ignored and the footer stays as it
				// was.
				Method methodNotSupport = getClass().getMethod("setOverscrollFooter", new Class[]{Drawable.class});
				if (methodNotSupport != null) {
					methodNotSupport.invoke(this, new Object[]{null});
				}
			} catch (Throwable e) {
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore bracket the clip, so it does not affect anything drawn after the
		// children.
		canvas.save();
		try {
			canvas.clipPath(mClip);
		} catch (Throwable e) {
			PPLog.d("pplus_temp", "clipPath failed:" + e.toString());
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mClip = new Path();
		RectF rect = new RectF(0, 0, w, h);
		mClip.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		ListAdapter a = getAdapter();
		// a click on the load-more row is consumed here
		if (a instanceof PPListAdapter) {
			PPListAdapter<?> lma = (PPListAdapter<?>) a;
			// Positions at or past getItemCount are the load-more row; with 10 items, that is
			// position 10.
			if (position >= lma.getItemCount()) {
				return true;
			}
		}

		return super.performItemClick(view, position, id);
	}
}
