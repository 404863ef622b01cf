package com.briribex.sviesoforai.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A progress spinner with a message, which the user cannot cancel; the caller dismisses it.
 */
public class ProgressDialog extends DialogFragment {

	/**
	 * The framework needs this to recreate the fragment. The message id then comes back from the
	 * arguments.
	 */
	public ProgressDialog() {
	}

	public ProgressDialog(int messageId) {
		Bundle args = new Bundle();
		args.putInt("message", messageId);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
		// Only the messageId constructor sets arguments.
		dialog.setMessage(getString(getArguments().getInt("message")));
		dialog.setIndeterminate(true);
		// Set on the fragment, which applies it to the dialog it shows.
		setCancelable(false);
		return dialog;
	}
}
