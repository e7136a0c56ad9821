/*
 * Lets a list ask its owner to load the next page.
 */
package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/**
 * Asked for the next page when a list reaches its "more" row.
 */
public interface OnMoreListener {
	void onMore(PagingParam next);
}
