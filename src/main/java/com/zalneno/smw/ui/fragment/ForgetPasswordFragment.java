/*
 * Lets a user reset a forgotten password by phone. The get-code button asks UserProxy to send an
 * SMS code to the typed number. The submit button first checks the new password's length and
 * spaces here on the device. It then sends the number, the typed code and the password's SHA1
 * digest to resetForgottenPassword, and returns to the previous screen on success. Both replies
 * arrive on the main thread.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalneno.smw.model.MsgCode;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.PasswordEditText;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;

/**
 * 找回密码: the server sends an SMS code to the number and, given it, sets the new password's
 * digest.
 */
public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
	private View root;
	private TitleView titleView;
	private ClearEditText etPhone;
	private Button btnGetCode;
	private ClearEditText etCaptcha;
	private PasswordEditText etPassword;
	private Button btnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("forget_password_fragment"), container, false);
		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		ResUtil res = ResUtil.getResofR(mContext);
		titleView.setTitleText("找回密码");
		titleView.setLeftResource(res.getDrawable("btn_back"));
		titleView.setRightButtonEnabled(false);
		etPhone = (ClearEditText) root.findViewById(res.getId("et_phone"));
		btnGetCode = (Button) root.findViewById(res.getId("btn_get_code"));
		etCaptcha = (ClearEditText) root.findViewById(res.getId("et_captcha"));
		etPassword = (PasswordEditText) root.findViewById(res.getId("et_password"));
		btnSubmit = (Button) root.findViewById(res.getId("btn_submit"));
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
		btnGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read at each click, so both requests use the number as it stands then; the back button
		// ignores it.
		String phone = etPhone.getText().toString().trim();
		if (v == titleView.getLeftButton()) {
			popBack();
		} else if (v == btnGetCode) {
			MsgCode msgCode = new MsgCode();
			msgCode.BUSINESS_TYPE = "02";// 找回密码
			// The number is not checked here; the server refuses an empty or malformed one, which
			// shows as the failure toast.
			UserProxy.getInstance(mContext).getCaptcha(phone, msgCode.BUSINESS_TYPE, new UserProxy.getCaptchaCallback() {
				@Override
				public void onSuccess() {
					DialogUtil.toast(mContext, "验证码已发送");
				}

				@Override
				public void onFailed(int status) {
					// status is not shown, so REQUEST_FAILED and server codes give the same
					// message.
					DialogUtil.toast(mContext, "验证码发送失败，请重新发送");
				}
			});
		} else if (v == btnSubmit) {
			String password = etPassword.getText().toString();
			// Checks the untrimmed text. "abc12" (5 characters) is refused, "abc123" (6) passes,
			// and 16 characters pass while 17 fail.
			if (password.length() < 6 || password.length() > 16) {
				DialogUtil.toast(mContext, "新密码应为6-16位字符");
				return;
			}
			// Only the plain space character is refused here.
			if (password.contains(" ")) {
				DialogUtil.toast(mContext, "新密码只能包含大小写字母、数字和符号（除空格）");
				return;
			}
			UserProxy.getInstance(mContext).resetForgottenPassword(phone, etCaptcha.getText().toString().trim(),
					SHA1.getDigestOfString(password.getBytes()), new UserProxy.UserModifyPswCallback() {
						@Override
						public void onSuccess() {
							DialogUtil.toast(mContext, "密码重置成功");
							popBack();
						}

						@Override
						public void onFailed(String errorCode) {
							DialogUtil.toast(mContext, "密码重置失败： " + errorCode);
						}
					});
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "找回密码页面";
	}
}
