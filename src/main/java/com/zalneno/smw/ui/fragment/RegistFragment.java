/*
 * Runs a phone-number registration screen where the user enters an 11-digit number and a password,
 * accepts the agreement, and taps register. checkInfo validates the input locally, shows a
 * progress dialog, stores the credentials in AppContext and asks UserProxy whether the number is
 * already taken. Both proxy callbacks only post a message code to mHandler, so all UI work after a
 * network reply runs on the handler's thread. A free number triggers a captcha request, and a
 * successful captcha replaces this fragment with CaptchaFragment while keeping it on the back
 * stack. The text watchers and setAgreeState keep the register button's clickable state and
 * background in step with the fields and the agreement flag.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.MsgCode;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class RegistFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "RegistFragment";
	private ClearEditText etUsername;// 输入用户名
	private ClearEditText etPassword;// 输入密码
	private Button btnRegister;// 注册按钮
	private ImageView ivAgreement;// 是否同意协议
	private TextView tvLink;// 注册协议
	private TextView tvAgreement;
	private boolean isUserNameOk = false;// 用户名是否符合规范
	private boolean isPswOk = false;// 密码是否符合规范
	/**
	 * Starts true, so the agreement icon starts selected; only setAgreeState flips it.
	 */
	private boolean isAgreed = true;//是否同意协议
	/**
	 * Copied from AppContext.isPhoneRegist inside GetCaptcha and used only to pick the captcha
	 * business type.
	 */
	private boolean isPhoneRegist = false;//注册
	/**
	 * Progress dialog created by checkInfo; the handler dismisses it once the existence check
	 * answers, so it is already gone before the captcha request starts.
	 */
	private Dialog mdialog;
	/**
	 * Message codes for mHandler, posted by VerifyPhoneNumExistCallback and GetCaptchacallback.
	 */
	private static final int PHONENUM_IS_REGIST = 0;
	private static final int PHONENUM_NOT_REGIST = 1;
	private static final int PHONENUM_REGIST_REQUEST_FAIL = 2;
	private static final int CAPTCHA_GET_ERROR = 3;
	private static final int CAPTCHA_GET_SUCCESS = 4;
	/**
	 * Root view from onCreateView; findView looks every widget up inside it, so it must run after
	 * onCreateView.
	 */
	private LinearLayout ll;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public LinearLayout llMainContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is resolved by name through ResUtil instead of an R constant, like every
		// resource in this class.
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("registfragment"), container, false);
		return ll;
	}
	

	
	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil
				.getResofR(mContext).getId("top_title"));
		// 顶部标题栏
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_toptitle"));
		tvTitle.setText("注册");
		// 标题栏两端的按钮
		btn_topleft = (NumButton) ll.findViewById(ResUtil
				.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("close_dark_icon"));
		btn_topright = (NumButton) ll.findViewById(ResUtil
				.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.VISIBLE);
		btn_topright.setText("    登录");

		// 注册界面
		btnRegister = (Button) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btnRegist"));
		etPassword = (ClearEditText) ll.findViewById(ResUtil.getResofR(
				mContext).getId("etPassword"));
		etUsername = (ClearEditText) ll.findViewById(ResUtil.getResofR(
				mContext).getId("etUsername"));
		ivAgreement = (ImageView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("ivAgreement"));
		ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable(
				"agreement_select"));
		tvLink = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId(
				"tvLink"));
		tvLink.setText("我的南通注册及隐私协议");
		tvAgreement = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tvAgreement"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the icon with isAgreed each time the page resumes, because findView always sets
		// the selected image while the field keeps its last value.
		if(isAgreed){
			ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));
		}else{
			ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_unselect"));
		}
		tvAgreement.setClickable(false);
		
		// Stays empty when there is no active account, so the page view is logged without a user.
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(userModel != null){
			userId = userModel.getmUserid();
		}
		
		String cityId = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(),
				"m0502", cityId,
				CommonUtil.getVersion(getActivity()), "", userId, "注册", TAG,
				entryTime);
	}
	
	@Override
	protected void setListener() {
		btnRegister.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		btn_topright.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		etUsername.addTextChangedListener(namewatcher);
		etPassword.addTextChangedListener(watcher);
	}


	
	
	/**
	 * 设置是否同意网络协议
	 */
	private void setAgreeState() {
		if (isAgreed) {
			ivAgreement.setImageResource(ResUtil.getResofR(mContext)
					.getDrawable("agreement_unselect"));

		} else {
			ivAgreement.setImageResource(ResUtil.getResofR(mContext)
					.getDrawable("agreement_select"));

		}
		isAgreed = !isAgreed;
		setBtnRegister();
	}


	/**
	 * Checks run in a fixed order and the first failing rule shows its toast and stops, e.g.
	 * username "1380013800" (10 chars) with any password stops at the 11-digit rule. Only the
	 * username is trimmed. When both fields are empty it returns without any message.
	 */
	private void checkInfo() {
		String username = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString();
		if(username.isEmpty()&&password.isEmpty()){
			return;
		}
		
		if (TextUtils.isEmpty(username)) {
			DialogUtil.toast(mContext, "手机号码不能为空!");
			return;
		} else if(!(username.length()==11)){//手机号码长度为11位
			DialogUtil.toast(mContext, "手机号码应为11位数字");
			return;			
		}else if (TextUtils.isEmpty(password)) {
			DialogUtil.toast(mContext, "密码不能为空!");
			return;
		} else if (password.length() < 6 || password.length() > 16) {
			DialogUtil.toast(mContext, "密码应为6-16位字符");
			return;
		} else if (password.contains(" ")) {
			DialogUtil.toast(mContext, "密码只能包含大小写字母、数字和符号（除空格）");
			return;
		} else if (!isAgreed) {
			DialogUtil.toast(mContext, "只有同意网络协议才能注册");
			return;
		} else if (!isNetworkAvailable()) {
			DialogUtil.toast(mContext, "验证码发送失败，请重新发送");			
			return;
		} else {
			// Reached only when every rule passes; the dialog stays up until mHandler gets the
			// existence result.
			mdialog = DialogUtil.showProgress(getActivity(), "提交中");
			AppContext.registName = username;
			AppContext.registPsw = password;
			// CheckPhoneNum reads the fields again for the request and writes
			// AppContext.registName and registPsw a second time.
			CheckPhoneNum();
		}		
	}
	
	@Override
	public void onClick(View v) {
		// Hides the keyboard from both fields on every click, before dispatching on the clicked
		// view.
		UIUtil.hideSoftInput(mContext, etPassword);
        UIUtil.hideSoftInput(mContext, etUsername);
		// The close button finishes the whole host activity, not just this fragment.
		if (v == btn_topleft) {
			getActivity().finish();
		} else if (v == btn_topright) {
			initLoginFragment();
		} else if (v == ivAgreement) {
			setAgreeState();
		} else if (v == tvLink) {
			toAgreement();
		} else if (v == btnRegister) {
			checkInfo();
		}

	}
	
	// 进入Login登录页面
	private void initLoginFragment() {

		
		LoginFragment rf = new LoginFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Replaces the container without addToBackStack, so back from the login page does not
		// return here; commitAllowingStateLoss lets the swap go through even after the activity
		// has saved state.
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();

	}

	/**
	 * Enables the button only while isAgreed is true and either both validity flags are set or
	 * both fields hold text. Example: username "1" with an empty password and no flags set leaves
	 * it disabled.
	 */
	private void setBtnRegister() {
		if ((isUserNameOk && isPswOk && isAgreed)
				|| (etUsername.getText().toString().length() > 0 && etPassword
						.getText().toString().length() > 0) && isAgreed) {
			btnRegister.setClickable(true);
			btnRegister.setBackgroundResource(ResUtil.getResofR(mContext)
					.getDrawable("btn_login"));
		} else {
			btnRegister.setClickable(false);
			btnRegister.setBackgroundResource(ResUtil.getResofR(mContext)
					.getDrawable("btn_login_disable"));
		}
	}
	

	
	/**
	 * 检查手机号是否已经被注册
	 */
	public void CheckPhoneNum() {
		UserProxy up = UserProxy.getInstance(mContext);
		up.verifyPhoneNumExist(etUsername.getText().toString(),
				new VerifyPhoneNumExistCallback());
		AppContext.registName = etUsername.getText().toString();
		AppContext.registPsw = etPassword.getText().toString();
	}
	/**
	 * A result of true from verifyPhoneNumExist is treated as "not registered" and leads to the
	 * captcha request; false means the number is taken.
	 */
	public class VerifyPhoneNumExistCallback implements UserProxy.VerifyPhoneNumCallback {

		@Override
		public void onSuccess(boolean result) {
			if (result) {
				mHandler.obtainMessage(PHONENUM_NOT_REGIST).sendToTarget();
			} else {
				mHandler.obtainMessage(PHONENUM_IS_REGIST).sendToTarget();
			}
		}

		@Override
		public void onFailed(int status) {
			// Any failure status maps to the same message, so the user sees one generic failure
			// toast.
			mHandler.obtainMessage(PHONENUM_REGIST_REQUEST_FAIL).sendToTarget();
		}
	}
	
	private void toCaptcha(){
		// The captcha reply can arrive after the fragment has been detached, in which case there
		// is no activity to host the transaction.
		if (getActivity() == null) {// 已离开注册界面
			return;
		}
		CaptchaFragment rf = new CaptchaFragment();
		Bundle source = new Bundle();
		// Tells CaptchaFragment a captcha has already been requested for AppContext.registName.
		source.putBoolean("have_capata", true);
		rf.setArguments(source);		
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Unlike the switch to login, this replace is on the back stack, so back from the captcha
		// page restores the registration form.
		ft.addToBackStack("registfragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}


	/**
	 * 效验编辑框内的内容是否为空，并且设置登录按钮是否可用
	 */

	TextWatcher namewatcher = new TextWatcher() {

		// 输入框中每改变一个字符调用一次
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Assigns the change to whichever field currently has focus: isUserNameOk when the
			// username is focused, otherwise isPswOk from the password text.
			if (etUsername.isFocused()) {
				if (etUsername.getText().toString().length() > 0) {
					isUserNameOk = true;
				} else {
					isUserNameOk = false;
				}
			} else {
				if (etPassword.getText().toString().length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
			}
			setBtnRegister();

		}

		public void afterTextChanged(Editable s) {
			// 编辑框内容发生改变调用
			etUsername.setClearIconVisible(s.length() > 0);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
	};

	TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When the username has text, the password length decides isUserNameOk; otherwise
			// isPswOk follows the password field. setBtnRegister also checks both fields directly,
			// so the button tracks the actual contents either way.
			if (etUsername.getText().toString().length() > 0) {
				if (s.length() > 0) {
					isUserNameOk = true;
				} else {
					isUserNameOk = false;
				}
			} else {
				if (etPassword.getText().toString().length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
			}
			setBtnRegister();

		}

		public void afterTextChanged(Editable s) {
			etPassword.setClearIconVisible(s.length() > 0);

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
	};
	

	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment; every
	 * callback result is routed through it.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHONENUM_IS_REGIST:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "该手机号码已被注册，请重新输入 ");
				break;
			case PHONENUM_NOT_REGIST:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				// The dialog is dismissed before the captcha call, so no progress is shown while
				// the code is requested.
				GetCaptcha();
				break;
			case PHONENUM_REGIST_REQUEST_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}					
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			case CAPTCHA_GET_ERROR:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			case CAPTCHA_GET_SUCCESS:
				// On success no dismiss is needed because PHONENUM_NOT_REGIST already closed the
				// dialog.
				toCaptcha();
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * 跳转到注册协议界面
	 */
	private void toAgreement() {
		// Opened with pushFragment from BaseFragment; the agreement flag is kept in isAgreed and
		// restored in onResume when this page comes back.
		AgreementFragment agreeFg = new AgreementFragment(true);
		pushFragment(agreeFg);
	}
	
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key.
		return false;
	}
	
	@Override
	public String getUmsAgentPageName() {
		return "注册页面";
	}
	
	/**
	 * 获取验证码
	 */
	private void GetCaptcha(){		
		// The phone number comes from AppContext.registName, set by checkInfo and CheckPhoneNum,
		// not from the edit text.
		isPhoneRegist = AppContext.isPhoneRegist;
		String phoneNum = AppContext.registName;
		MsgCode msgCode = new MsgCode();
		// The business type code sent with the request depends only on the AppContext flag.
		if(isPhoneRegist){
			msgCode.BUSINESS_TYPE = "04";
		}else{	
			msgCode.BUSINESS_TYPE = "03";
		}	
		UserProxy.getInstance(mContext).getCaptcha(phoneNum,
				msgCode.BUSINESS_TYPE, new GetCaptchacallback());

	}

	/**
	 * Like the existence callback, it only posts a code to mHandler and touches no views itself.
	 */
	private class GetCaptchacallback implements UserProxy.getCaptchaCallback {

		@Override
		public void onSuccess() {		
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}

		@Override
		public void onFailed(int status) {
			mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
		}

	}

}
