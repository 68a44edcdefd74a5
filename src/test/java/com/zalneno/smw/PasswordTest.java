/*
 * Tests changing the password from ResetPasswordFragment and recovering it through
 * ForgetPasswordFragment. Each test works on a number newly registered and logged in through
 * registerAndLogIn. Results are proved by logging in afterwards with the old and the new password.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalneno.smw.ui.fragment.ForgetPasswordFragment;
import com.zalneno.smw.ui.fragment.ResetPasswordFragment;

import org.junit.Test;

import appserver.AppServer;

/** Change the password, recover a forgotten one. */
public class PasswordTest extends AppTest {
	@Test
	public void changePassword() throws Exception {
		registerAndLogIn("13700000001", "secret1");
		open("ResetPasswordFragment");
		type("et_old_password", "secret1");
		type("et_new_password", "secret2");
		// On this screen btn_login submits the change. Success finishes the activity.
		assertEquals("修改密码成功", tapForToast("btn_login"));
		assertTrue(main.isFinishing());
		open("LoginFragment");
		// The old password is now refused and the new one is accepted.
		assertEquals("登录失败： 1003", logIn("13700000001", "secret1"));
		assertEquals("登录成功", logIn("13700000001", "secret2"));

		open("ResetPasswordFragment");
		type("et_old_password", "secret2");
		type("et_new_password", "secret3");
		// The second change leaves at once. The later login with secret3 shows the request still
		// completed.
		tapAndLeave("btn_login");
		open("LoginFragment");
		assertEquals("登录成功", logIn("13700000001", "secret3"));
	}

	@Test
	public void changePasswordChecks() throws Exception {
		registerAndLogIn("13700000002", "secret1");
		open("ResetPasswordFragment");
		// The button stays unclickable until both fields hold text. The wrong old password is not
		// caught locally.
		assertFalse(view("btn_login").isClickable());
		type("et_old_password", "wrong1");
		assertFalse(view("btn_login").isClickable());
		type("et_new_password", "12345");
		assertTrue(view("btn_login").isClickable());
		// The new password's length, 5 here, and its characters, a space below, are checked before
		// sending.
		assertEquals("新密码应为6-16位字符", tapForToast("btn_login"));
		type("et_new_password", "secret 2");
		assertEquals("新密码只能包含大小写字母、数字和符号（除空格）", tapForToast("btn_login"));
		type("et_new_password", "secret2");
		// A valid new password with the wrong old one goes to the server, and the server's refusal
		// shows with its number.
		assertEquals("修改密码失败： 1003", tapForToast("btn_login"));

		selectCity("0513-12345");
		open("ResetPasswordFragment");
		// Once a city is selected, the support link dials that city's hotline.
		tapCalls("tv_support", "0513-12345");
	}

	@Test
	public void recoverForgottenPassword() throws Exception {
		// The server object is kept so the test can read the code it sent.
		AppServer server = server();
		registerAndLogIn("13700000003", "secret1");
		open("ResetPasswordFragment");
		tap("tv_forgot_password");
		assertTrue(main.currentFragment instanceof ForgetPasswordFragment);
		type("et_phone", "13700000003");
		assertEquals("验证码已发送", tapForToast("btn_get_code"));
		type("et_captcha", "wrong");
		type("et_password", "secret3");
		// A wrong code is refused by the server. The recorded code then resets the password to
		// secret3.
		assertEquals("密码重置失败： 1002", tapForToast("btn_submit"));
		type("et_captcha", server.lastCode("13700000003"));
		assertEquals("密码重置成功", tapForToast("btn_submit"));
		// Runs any navigation posted after the toast before the current screen is checked.
		idle();
		assertTrue(main.currentFragment instanceof ResetPasswordFragment);
		open("LoginFragment");
		assertEquals("登录成功", logIn("13700000003", "secret3"));
	}
}
