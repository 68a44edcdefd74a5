/*
 * Looks up the active account on the calling thread and passes its access ticket to the listener.
 * The listener is always called once, before getAccessTicket returns.
 */
package com.zalneno.smw.proxy;

import android.content.Context;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;

/**
 * Hands on the access ticket that the active account got at log in.
 */
public class AccessTicketProxy {
	public interface OnAccessTicketAvailable {
		void onTakenTicket(String accessTicket);
	}

	/** Hands on null when no account is active; the server then refuses the call. */
	public static void getAccessTicket(Context context, OnAccessTicketAvailable listener) {
		UserModel user = AccountsDbAdapter.getInstance(context).getActiveAccount();
		listener.onTakenTicket(user == null ? null : user.getmAccessTicket());
	}
}
