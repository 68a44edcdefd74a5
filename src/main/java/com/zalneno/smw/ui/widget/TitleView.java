/*
 * Wraps a title bar found inside a given root view. The constructor resolves its four child views
 * once, by resource name through ResUtil, and keeps them in final fields. The setters then change
 * the title text, the left button's background and click handling, the right button's state or the
 * divider's visibility.
 */
package com.zalneno.smw.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.smw.utils.ResUtil;

/**
 * The title bar (layout title_bar) inside the given view: title, left and right buttons, divider.
 */
public class TitleView {
	private final TextView title;
	private final Button leftButton;
	private final Button rightButton;
	private final View divider;

	public TitleView(View root) {
		ResUtil res = ResUtil.getResofR(root.getContext());
		// Each lookup turns the name into an id in the app's package. The casts require
		// tv_toptitle to be a TextView and both named buttons to be Buttons.
		title = (TextView) root.findViewById(res.getId("tv_toptitle"));
		leftButton = (Button) root.findViewById(res.getId("btn_topleft"));
		rightButton = (Button) root.findViewById(res.getId("btn_topright"));
		divider = root.findViewById(res.getId("title_divider"));
	}

	public void setLeftResource(int resid) {
		leftButton.setBackgroundResource(resid);
	}

	public void setRightButtonEnabled(boolean enabled) {
		rightButton.setEnabled(enabled);
		// A disabled button becomes INVISIBLE, not GONE, so it still takes its space in the bar.
		rightButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	public void setDividerVisibility(int visibility) {
		divider.setVisibility(visibility);
	}

	public void setLeftOnClicklistener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public View getLeftButton() {
		return leftButton;
	}
}
