/*
 * GridView subclass with only the XML inflation constructor, so it is used from layouts rather
 * than built in code.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid for a page with header rows. Only the plain grid behaviour is used so far.
 */
public class HeaderGridView extends GridView {

	public HeaderGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
