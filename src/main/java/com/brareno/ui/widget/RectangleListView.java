/*
 * A ListView that paints its own flat background and pressed selector, and clips its drawing to a
 * rectangle matching its bounds. onSizeChanged rebuilds the clip path and dispatchDraw applies it
 * around the children. performItemClick swallows clicks on a PPListAdapter's load-more position.
 */
package com.brareno.ui.widget;

import android.content.Context;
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

import java.lang.reflect.Method;

/** 
 *		listView drawn with a clipped background and a custom selector.
 */
public class RectangleListView extends ListView {
	private Path mClip;
	/**
	 * Never assigned here, so it keeps the default 0, and the background and the clip have square
	 * corners.
	 */
	private static float RADIUS;

	public RectangleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		GradientDrawable g = new GradientDrawable();
		g.setCornerRadius(RADIUS);
		g.setColor(0xffd8dbe1);
		setBackgroundDrawable(g);
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);
		StateListDrawable selector = new StateListDrawable();

		// Pressed rows take the lighter grey, while every other state uses the background colour,
		// so unpressed rows blend into the list.
		GradientDrawable selcDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0xffe6e6e6, 0xffe6e6e6});
		selector.addState(ListView.PRESSED_ENABLED_STATE_SET, selcDrawable);
		GradientDrawable selectDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0xffd8dbe1, 0xffd8dbe1});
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
			if (position >= lma.getItemCount()) { // click load more.
				return true;
			}
		}

		return super.performItemClick(view, position, id);
	}
}
