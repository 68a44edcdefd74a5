/*
 * Collects the phone number and password and logs in through UserProxy with the password's SHA1
 * digest. On success it stores the returned account as the active one and closes the activity. The
 * title bar's right button opens registration, and the left one closes the activity without
 * logging in.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.PasswordEditText;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;

/**
 * 登录界面: logs in with the password's digest and keeps the account, with its access ticket, as
 * the active one.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private View root;
	private TitleView titleView;
	private Button btnRegist;// 注册
	private ClearEditText etPhone;
	private PasswordEditText etPassword;
	private Button btnLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("login_fragment"), container, false);
		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		ResUtil res = ResUtil.getResofR(mContext);
		titleView.setTitleText("登录");
		titleView.setLeftResource(res.getDrawable("close_dark_icon"));
		// Reuses the title bar's top-right button as the register button, shown and labelled here.
		btnRegist = (Button) root.findViewById(res.getId("btn_topright"));
		btnRegist.setVisibility(View.VISIBLE);
		btnRegist.setText("注册");
		etPhone = (ClearEditText) root.findViewById(res.getId("et_phone"));
		etPassword = (PasswordEditText) root.findViewById(res.getId("et_password"));
		btnLogin = (Button) root.findViewById(res.getId("btn_login"));
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == titleView.getLeftButton()) {
			// Finishes the whole activity instead of popping, so no earlier screen shows.
			getActivity().finish();
		} else if (v == btnRegist) {
			pushFragment(new RegistFragment());
		} else if (v == btnLogin) {
			// The password is not trimmed, unlike the phone number, so leading or trailing spaces
			// become part of the digest.
			String digest = SHA1.getDigestOfString(etPassword.getText().toString().getBytes());
			UserProxy.getInstance(mContext).login(etPhone.getText().toString().trim(), digest,
					new UserProxy.UserLoginCallback() {
						@Override
						public void onSuccess(UserModel user) {
							// Saved before the activity check, so the account becomes active even
							// when the fragment has already left the screen. The resolver calls
							// run on the main thread.
							AccountsDbAdapter.getInstance(mContext).saveActiveAccount(user);
							DialogUtil.toast(mContext, "登录成功");
							// getActivity is null once the fragment is detached; the check avoids
							// a NullPointerException when the reply is late.
							if (getActivity() != null) {
								getActivity().finish();
							}
						}

						@Override
						public void onFailed(String errorCode) {
							DialogUtil.toast(mContext, "登录失败： " + errorCode);
						}
					});
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false passes every key on to the activity.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "登录页面";
	}
}
