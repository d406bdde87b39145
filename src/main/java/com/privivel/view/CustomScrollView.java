/*
 * ScrollView subclass that only forwards its constructors, so it behaves like ScrollView; the
 * two-argument constructor lets it be inflated from XML.
 */
package com.privivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
