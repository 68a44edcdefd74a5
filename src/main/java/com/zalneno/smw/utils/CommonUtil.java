/*
 * Two static helpers: the app's version name, read from the package manager, and a password
 * strength score.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {
	/** The package's versionName, or "" when the package can't be read. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 1 to 4: how many kinds of character (digits, lower case, upper case, others) the password uses. */
	public static int getPwdStrength(String password) {
		boolean[] kinds = new boolean[4];
		for (char c : password.toCharArray()) {
			// Each character sets exactly one of the four flags. For example, "secret1" sets digit
			// and lower case and scores 2, while "Ab1!" scores 4. Letters without case, such as
			// Chinese characters, count as others. An empty password sets no flag and gives 0.
			kinds[Character.isDigit(c) ? 0 : Character.isLowerCase(c) ? 1 : Character.isUpperCase(c) ? 2 : 3] = true;
		}
		int strength = 0;
		for (boolean kind : kinds) {
			strength += kind ? 1 : 0;
		}
		return strength;
	}
}
