/*
 * A Button subclass with only the inflation constructor, adding no behaviour.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The title bar's buttons.
 */
public class NumButton extends Button {
	public NumButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
