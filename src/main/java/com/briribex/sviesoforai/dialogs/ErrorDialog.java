/*
 * Builds an error alert from a message kept in the fragment's arguments. newInstance is how a
 * dialog gets its message, and onCreateDialog reads the message back.
 */
package com.briribex.sviesoforai.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.briribex.sviesoforaiv1.R;

/**
 * Shows an error text with a close button.
 */
public class ErrorDialog extends DialogFragment {

	public static ErrorDialog newInstance(String error) {
		ErrorDialog dialog = new ErrorDialog();
		Bundle args = new Bundle();
		// Kept in the arguments rather than in a field, so the message survives when the fragment
		// is recreated.
		args.putString("error", error);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.icon_dialog_error)
			.setTitle(R.string.dialog_error_title)
			.setMessage(getArguments().getString("error"))
			.setPositiveButton(R.string.dialog_error_close, null)
			.create();
	}
}
