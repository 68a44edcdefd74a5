/*
 * Text field whose end drawable acts as a clear button. The icon is loaded once from the
 * clear_icon resource and shown or hidden by setClearIconVisible. While it is shown, a touch
 * released over the right padding empties the text and consumes the event.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalneno.smw.utils.ResUtil;

/**
 * An EditText with a clear icon at its end; touching the icon empties the field.
 */
public class ClearEditText extends EditText {
	private final Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = context.getResources().getDrawable(ResUtil.getResofR(context).getDrawable("clear_icon"));
		// Drawables given to setCompoundDrawables need bounds, or they draw at zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
	}

	public void setClearIconVisible(boolean visible) {
		setCompoundDrawables(null, null, visible ? clearIcon : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, and the total right padding includes the icon's width.
		// For example, with width 300 and total right padding 60, any release at x above 240
		// clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
