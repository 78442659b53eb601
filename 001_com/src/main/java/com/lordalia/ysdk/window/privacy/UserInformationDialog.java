/*
 * Shows the channel's privacy text in a non-cancelable dialog. The refuse button dismisses the
 * dialog and finishes the host activity, while the agree button does only what the caller passes
 * to setPositiveButton. informationAgree reads the stored choice, which is false until
 * saveUserInformation writes it.
 */
package com.lordalia.ysdk.window.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 渠道隐私政策: 同意后保存, 不同意则退出
 */
public class UserInformationDialog extends Dialog {

	private static final String KEY_AGREE = "user_information_agree";

	public UserInformationDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "dialog_user_information"));
		setCancelable(false);
		TextView tvPrivacy = findViewById(ResourceUtil.getId(context, "tv_user_privacy"));
		tvPrivacy.setText(ChannelUtils.getPrivacyWithAsset(context));
		findViewById(ResourceUtil.getId(context, "bt_information_refuse")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The host is finished only when the dialog was built with an Activity context;
				// otherwise refusing just closes the dialog.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener on the agree button; it neither dismisses the dialog nor saves
	 * consent unless the listener does so.
	 */
	public void setPositiveButton(View.OnClickListener listener) {
		findViewById(ResourceUtil.getId(getContext(), "bt_information_agree")).setOnClickListener(listener);
	}

	public static boolean informationAgree(Context context) {
		return PreferenceUitl.getInstance(context).getBoolean(KEY_AGREE, false);
	}

	public static void saveUserInformation(Context context, boolean agree) {
		PreferenceUitl.getInstance(context).saveBoolean(KEY_AGREE, agree);
	}
}
