/*
 * Holds one account as built by login and as read back from the accounts table. The three getters
 * feed the userid, username and access_ticket columns.
 */
package com.zalneno.smw.model;

/**
 * A logged-in account: the server's user id, the phone number and the access ticket.
 */
public class UserModel {
	private String mUserid;
	private String mUsername;
	private String mAccessTicket;

	public UserModel(String userid, String username, String accessTicket) {
		mUserid = userid;
		mUsername = username;
		mAccessTicket = accessTicket;
	}

	public String getmUserid() {
		return mUserid;
	}

	public String getmUsername() {
		return mUsername;
	}

	public String getmAccessTicket() {
		return mAccessTicket;
	}
}
