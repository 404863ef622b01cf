/*
 * Builds a no-connection alert whose single button forwards to a listener set through
 * setNoInternetDialogListener.
 */
package com.briribex.sviesoforai.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briribex.sviesoforaiv1.R;

/**
 * Tells that there is no connection; its only button asks the listener to exit.
 */
public class NoInternetDialog extends DialogFragment {

	public interface NoInternetDialogListener {
		void onRequestExit();
	}

	private NoInternetDialogListener m_listener;

	public void setNoInternetDialogListener(NoInternetDialogListener listener) {
		m_listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The back key and touches outside do not dismiss it, so the exit button is the only way
		// to close it.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.icon_dialog_error)
			.setTitle(R.string.dialog_noinet_title)
			.setMessage(R.string.dialog_noinet_message)
			.setPositiveButton(R.string.dialog_noinet_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener lives only in the field and is absent after recreation until
					// set again; in that case the button just dismisses the dialog.
					if (m_listener != null) {
						m_listener.onRequestExit();
					}
				}
			})
			.create();
	}
}
