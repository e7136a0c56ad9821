/*
 * Gives a link as two string resource ids for the caller to resolve.
 */
package com.brareno.ui.widget;

/**
 * A labelled link: string resource ids of its label and of its URL.
 */
public interface PPLabelLinkItem {
	int getLabelRes();

	int getUrlRes();
}
