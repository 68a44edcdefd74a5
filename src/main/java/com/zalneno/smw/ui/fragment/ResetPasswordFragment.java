/*
 * Runs a change-login-password screen. The submit button stays disabled until both the old and new
 * fields hold text. On tap, the new password must be 6–16 characters with no spaces. An access
 * ticket is then fetched, both passwords are digested with SHA1.getDigestOfString, and they are
 * sent with a strength score through UserProxy.resetLoginPassword. The results are posted to the
 * UI thread with runOnUiThread, and success pops back. The screen also shows, and on tap dials, a
 * customer-service number looked up from the city code saved in SpUtils.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.PasswordEditText;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

/**
 * 重设密码界面
 */
public class ResetPasswordFragment extends BaseFragment implements
		View.OnClickListener, TextWatcher {
	/**
	 * Resolved once in findView so setNextButtonState needs no lookup on each keystroke.
	 */
	int enable_drawable;
	int disable_drawable;

	TitleView titleView;
	View tv_forgot_password;
	View root;
	PasswordEditText et_old_password;
	PasswordEditText et_new_password;
	Button btn_login;
	TextView tv_support;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.root = inflater.inflate(ResUtil.getResofR(mContext).getLayout(
				"reset_password_fragment"), container, false);
		return this.root;
	}

	@Override
	protected void findView() {
		ResUtil res = ResUtil.getResofR(mContext);
		// 资源id
		this.enable_drawable = res.getDrawable("btn_login");
		this.disable_drawable = res.getDrawable("btn_login_disable");
		// title
		this.titleView = new TitleView(root.findViewById(res.getId("top_title")));
		this.titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable(
				"btn_back"));
		this.titleView.setRightButtonEnabled(false);
		this.titleView.setTitleText("修改密码");
		this.titleView.setDividerVisibility(View.VISIBLE);
		this.tv_forgot_password = root.findViewById(res
				.getId("tv_forgot_password"));
		this.et_old_password = (PasswordEditText) root.findViewById(res.getId("et_old_password"));
		this.et_new_password = (PasswordEditText) root.findViewById(res.getId("et_new_password"));
		this.btn_login = (Button) root.findViewById(res.getId("btn_login"));
		
		tv_support = (TextView) root.findViewById(res.getId("tv_support"));

		// 判断当前选中的城市
		CityListModel selectedCityModel = CityListDbAdapter.getInstance(
				getActivity()).searchSingleCityByCode(
				SpUtils.getStringToSp(mContext,
						"selected_city_code"));
		// Used when no city matches the saved code or the matched city has no service number.
		String serviceTelNum = "0000-00000000";
		if (selectedCityModel != null) {
			serviceTelNum = selectedCityModel.getServiceTel();
			if (serviceTelNum == null) {
				serviceTelNum = "0000-00000000";
			}
		}
		
		String support = "客服电话：";
		String text = support + serviceTelNum;
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// The first span colors the label and the second colors the number. The label "客服电话：" is 5
		// chars, so the number's span runs from index 5 to the end of the text.
		ssb.setSpan(new ForegroundColorSpan(0xff999999), 0, support.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(0xff1eb6b7), support.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_support.setText(ssb);
	}

	@Override
	protected void setListener() {
		this.titleView.setLeftOnClicklistener(this);
		this.tv_forgot_password.setOnClickListener(this);
		this.btn_login.setOnClickListener(this);
		// after setOnClickListener, which makes the button clickable again
		setNextButtonState(false);
		tv_support.setOnClickListener(this);
		// Both fields share this fragment as their TextWatcher, so onTextChanged reads both fields
		// instead of relying on s.
		this.et_new_password.addTextChangedListener(this);
		this.et_old_password.addTextChangedListener(this);

	};

	@Override
	public void onClick(View v) {
		hideSoftKeyboard();
		
		if (this.titleView.getLeftButton() == v) {
			popBack();
		} else if (this.tv_forgot_password == v) {
			pushFragment(new ForgetPasswordFragment());
		} else if (this.btn_login == v) {
			// Only the new password is validated locally; the old one is sent to the server
			// digested but unchecked.
			final String old_password = et_old_password.getText().toString();
			final String new_password = et_new_password.getText().toString();
			
			// Example: "abc12" (5 chars) stops here with a toast and no request is made.
			if (new_password.length()<6 || new_password.length()>16) {
				DialogUtil.toast(mContext, "新密码应为6-16位字符");
				return;					
			}			
			if (new_password.contains(" ")) {
				DialogUtil.toast(mContext, "新密码只能包含大小写字母、数字和符号（除空格）");
				return;					
			}
			

			AccessTicketProxy.getAccessTicket(mContext,
					new AccessTicketProxy.OnAccessTicketAvailable() {
						@Override
						public void onTakenTicket(String accessTicket) {
							String base64Old = SHA1.getDigestOfString(old_password.getBytes());
							String base64New = SHA1.getDigestOfString(new_password.getBytes());
							// The strength score from CommonUtil.getPwdStrength is sent as a
							// decimal string.
							String strength = Integer.toString(CommonUtil.getPwdStrength(new_password));
							
							//修改登录密码
							UserProxy.getInstance(mContext).resetLoginPassword(base64Old, base64New, strength, accessTicket, new UserProxy.UserModifyPswCallback() {
								
								@Override
								public void onSuccess() {
									if (getActivity() == null) {// 已离开此界面
										return;
									}
									// 修改密码成功后回退到上个Fragment
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											DialogUtil.toast(mContext, "修改密码成功");
											popBack();
										}
									});
									
								}
								
								@Override
								public void onFailed(final String errorCode) {
									// Same guard as onSuccess: a reply after the fragment has left
									// its activity is dropped.
									if (getActivity() == null) {
										return;
									}
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											// The server's error code is shown to the user
											// unchanged.
											DialogUtil.toast(mContext, "修改密码失败： " + errorCode);
										}
									});									
								}
							});
							
						}

					});

		} else if (v == tv_support) {
			// The lookup is repeated here, so the dialled number follows the city saved at tap
			// time rather than the one shown when the view was built.
			CityListModel selectedCityModel = CityListDbAdapter.getInstance(
					getActivity()).searchSingleCityByCode(
					SpUtils.getStringToSp(mContext,
							"selected_city_code"));
			String serviceTelNum = "0000-00000000";
			if (selectedCityModel != null) {
				serviceTelNum = selectedCityModel.getServiceTel();
				if (serviceTelNum == null) {
					serviceTelNum = "0000-00000000";
				}
			}
			
			Uri callUri = Uri.parse("tel:" + serviceTelNum);
			// ACTION_CALL dials straight away instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
			startActivity(callIntent);
		}
	}
	
	void hideSoftKeyboard(){
		UIUtil.hideSoftInput(mContext, this.et_old_password);
		UIUtil.hideSoftInput(mContext, this.et_new_password);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// s:变化后的所以字符 start:字符串开始位置 before：被改变字符的长度 count：添加字符的长度
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Enabled only while both fields are non-empty.
		if (et_new_password.getText().length() > 0 && this.et_old_password.getText().length() > 0) {
			setNextButtonState(true);
		} else {
			setNextButtonState(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 设置登陆按钮的按下与不可按下的两种状态
	 */
	void setNextButtonState(boolean enable) {
		if (enable) {
			this.btn_login.setClickable(true);
			this.btn_login.setBackgroundResource(enable_drawable);
		} else {
			this.btn_login.setClickable(false);
			this.btn_login.setBackgroundResource(disable_drawable);
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
	    // Back hides the keyboard, but the method still returns false so normal back handling goes
	    // on.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        hideSoftKeyboard();
	    }
	    return false;
	}

	@Override
	public String getUmsAgentPageName() {
		// Returns null, unlike RegistFragment, which supplies a page name.
		return null;
	}

}
