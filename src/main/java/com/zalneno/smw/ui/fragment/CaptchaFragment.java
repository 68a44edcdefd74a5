/*
 * Collects the SMS code and completes a registration whose phone number and password an earlier
 * screen left in AppContext. On submit it stores the code in AppContext.vcode, hashes the stored
 * password with SHA1 and calls UserProxy.register. The reply arrives on the main thread. On
 * success it toasts and opens the login screen; on failure it toasts the server's error code.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;

/**
 * 输入验证码: registers AppContext.registName with the digest of AppContext.registPsw and the SMS
 * code that RegistFragment had sent.
 */
public class CaptchaFragment extends BaseFragment implements View.OnClickListener {
	private View root;
	private TitleView titleView;
	private ClearEditText etCaptcha;
	private Button btnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("captcha_fragment"), container, false);
		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		ResUtil res = ResUtil.getResofR(mContext);
		titleView.setTitleText("输入验证码");
		titleView.setLeftResource(res.getDrawable("btn_back"));
		titleView.setRightButtonEnabled(false);
		etCaptcha = (ClearEditText) root.findViewById(res.getId("et_captcha"));
		btnSubmit = (Button) root.findViewById(res.getId("btn_submit"));
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == titleView.getLeftButton()) {
			popBack();
		} else if (v == btnSubmit) {
			AppContext.vcode = etCaptcha.getText().toString().trim();
			// AppContext.registPsw must already be set, or getBytes throws a NullPointerException.
			// Only its digest is sent.
			String digest = SHA1.getDigestOfString(AppContext.registPsw.getBytes());
			UserProxy.getInstance(mContext).register(AppContext.registName, digest, AppContext.vcode,
					new UserProxy.UserRegistCallback() {
						@Override
						public void onSuccess() {
							DialogUtil.toast(mContext, "注册成功");
							// The reply can arrive after the fragment has left its activity; the
							// check keeps pushFragment from running then.
							if (getActivity() != null) {
								pushFragment(new LoginFragment());
							}
						}

						@Override
						public void onFailed(String errorCode) {
							DialogUtil.toast(mContext, "注册失败： " + errorCode);
						}
					});
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false lets every key, back included, go on to the activity.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "验证码页面";
	}
}
