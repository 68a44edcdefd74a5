/*
 * Drives MainActivity's registration and login screens against the local AppServer. The tests
 * check the toast each tap produces and the active account stored afterwards. They also cover a
 * user who leaves before the server answers, input that fails the form's own checks, no network,
 * and a stopped server.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.fragment.RegistFragment;

import org.junit.Test;

import appserver.AppServer;

/** Register and log in against the server. */
public class AccountTest extends AppTest {
	@Test
	public void registerThenLogIn() throws Exception {
		registerAndLogIn("13900000001", "secret1");
		assertEquals("13900000001", AccountsDbAdapter.getInstance(main).getActiveAccount().getmUsername());
		// After a successful login the account is active and the login screen has finished the
		// activity.
		assertTrue(main.isFinishing());

		open("RegistFragment");
		type("etUsername", "13900000001");
		type("etPassword", "secret1");
		// Registering a number a second time is refused, and the refusal shows as a toast.
		assertEquals("该手机号码已被注册，请重新输入 ", tapForToast("btnRegist"));
		open("RegistFragment");
		type("etUsername", "13900000001");
		type("etPassword", "secret1");
		// The same duplicate request is made again, but the test leaves at once, so the refusal
		// has to be handled after the screen is gone.
		tapAndLeave("btnRegist");
	}

	@Test
	public void leaveBeforeTheServerAnswers() throws Exception {
		AppServer server = server();
		open("RegistFragment");
		type("etUsername", "13900000005");
		type("etPassword", "secret1");
		// Every step here leaves the screen straight away. The login still takes effect, as the
		// active account at the end shows, because tapAndLeave lets each request finish.
		tapAndLeave("btnRegist");
		open("CaptchaFragment");
		type("et_captcha", server.lastCode("13900000005"));
		tapAndLeave("btn_submit");
		open("LoginFragment");
		type("et_phone", "13900000005");
		type("et_password", "secret1");
		tapAndLeave("btn_login");
		assertEquals("13900000005", AccountsDbAdapter.getInstance(main).getActiveAccount().getmUsername());
	}

	@Test
	public void registerChecksBeforeSending() throws Exception {
		AppServer server = server();
		open("RegistFragment");
		// In order: an empty number, a 7-digit number, a 5-character password, and a password with
		// a space. Each is refused locally, before anything is sent.
		String[][] cases = { { "", "secret1", "手机号码不能为空!" }, { "1390000", "secret1", "手机号码应为11位数字" },
				{ "13900000002", "12345", "密码应为6-16位字符" }, { "13900000002", "secret 1", "密码只能包含大小写字母、数字和符号（除空格）" } };
		for (String[] c : cases) {
			type("etUsername", c[0]);
			type("etPassword", c[1]);
			assertEquals(c[2], tapForToast("btnRegist"));
		}
		type("etPassword", "secret1");
		// The first tap clears the agreement tick; the second tap sets it again.
		tap("ivAgreement");
		assertEquals("只有同意网络协议才能注册", tapForToast("btnRegist"));
		tap("ivAgreement");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the code request fails. lastCode being null shows that nothing
		// reached the server, and the screen stays on RegistFragment.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("验证码发送失败，请重新发送", tapForToast("btnRegist"));
		assertNull(server.lastCode("13900000002"));
		assertTrue(main.currentFragment instanceof RegistFragment);
	}

	@Test
	public void registerWithServerDown() throws Exception {
		// The server is stopped before the screen opens, so the request fails and the failure
		// toast appears without leaving RegistFragment.
		server().stop();
		open("RegistFragment");
		type("etUsername", "13900000003");
		type("etPassword", "secret1");
		assertEquals("提交失败，请稍后重新提交", tapForToast("btnRegist"));
		assertTrue(main.currentFragment instanceof RegistFragment);
	}

	@Test
	public void logInWithUnknownNumber() throws Exception {
		server();
		open("LoginFragment");
		// The toast carries the server's error number, and no account becomes active.
		assertEquals("登录失败： 1003", logIn("13900000004", "secret1"));
		assertNull(AccountsDbAdapter.getInstance(main).getActiveAccount());
	}
}
