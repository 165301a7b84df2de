/*
 * Lets a context supply its own dialog and builder; container is always null.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;

interface DialogHost {
	ViewGroup container = null;
	Dialog getDialog();
	AlertDialog.Builder getDialogBuilder();
}
