/*
 * Title-less, non-cancelable prompt with a title and two buttons, whose layout and views are found
 * by name through ResourceUtil; callers set the title text and each button's label and click
 * handler.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 提示框: 标题与左右两个按钮
 */
public class YTSTipsDialog extends Dialog {

	private final TextView tvTitle;
	private final Button btnLeft;
	private final Button btnRight;

	public YTSTipsDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "yts_host_tip_dialog"));
		// Back presses and outside touches don't close it, so a button handler has to dismiss it.
		setCancelable(false);
		tvTitle = findViewById(ResourceUtil.getId(context, "tv_tips"));
		btnLeft = findViewById(ResourceUtil.getId(context, "btn_go_on"));
		btnRight = findViewById(ResourceUtil.getId(context, "btn_exist"));
	}

	/**
	 * Writes into the layout's own text view, because the window title bar was removed in the
	 * constructor.
	 */
	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	public void setLeftBtn(String text, View.OnClickListener listener) {
		btnLeft.setText(text);
		btnLeft.setOnClickListener(listener);
	}

	public void setRightBtn(String text, View.OnClickListener listener) {
		btnRight.setText(text);
		btnRight.setOnClickListener(listener);
	}
}
