/*
 * Builds the GPS prompt alert and forwards its positive button to a listener set through
 * setNoGpsDialogListener. The negative button has no handler and only dismisses the dialog.
 */
package com.briribex.sviesoforai.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briribex.sviesoforaiv1.R;

/**
 * Asks to enable GPS: enable asks the listener to open the location settings, skip just closes.
 */
public class NoGpsDialog extends DialogFragment {

	public interface NoGpsDialogListener {
		void onSettingsOpen();
	}

	/**
	 * Held only in this field, not in the arguments, so a fragment recreated by the system has no
	 * listener until it is set again.
	 */
	private NoGpsDialogListener m_listener;

	public void setNoGpsDialogListener(NoGpsDialogListener listener) {
		m_listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.icon_dialog_info)
			.setTitle(R.string.dialog_gps_title)
			.setMessage(R.string.dialog_gps_message)
			.setPositiveButton(R.string.dialog_gps_enable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a listener the click only dismisses the dialog.
					if (m_listener != null) {
						m_listener.onSettingsOpen();
					}
				}
			})
			.setNegativeButton(R.string.dialog_gps_skip, null)
			.create();
	}
}
