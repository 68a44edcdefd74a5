/*
 * Carries one value: the business type sent with an SMS code request.
 */
package com.zalneno.smw.model;

/**
 * An SMS code request: the business type says what the code is for (03 register, 04 register by
 * phone).
 */
public class MsgCode {
	public String BUSINESS_TYPE;
}
