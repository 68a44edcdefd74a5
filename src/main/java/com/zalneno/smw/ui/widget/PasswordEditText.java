/*
 * Text field fixed to masked password input, so layouts need not set the input type.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that hides what is typed.
 */
public class PasswordEditText extends EditText {
	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super, so it overrides any inputType given in the layout's XML.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
