/*
 * Adds nothing to TextView. Only the inflation constructor exists, so it is made from layout XML.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title bar text of the title frame (pp_title_screen).
 */
public class PPTitle extends TextView {

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
