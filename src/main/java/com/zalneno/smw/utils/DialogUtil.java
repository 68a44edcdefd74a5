/*
 * Shows a short toast, or a progress dialog with no title. showProgress returns the dialog already
 * shown, and only the caller can dismiss it.
 */
package com.zalneno.smw.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogUtil {
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static Dialog showProgress(Context context, String msg) {
		return ProgressDialog.show(context, null, msg);
	}
}
