package com.velrinor.and.concert.audio.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.velrinor.and.concert.audio.R;

/**
 * Uses the platform DialogFragment, so it must be shown through the platform fragment manager.
 */
public class RestoreDefaultsDialogFragment extends DialogFragment {

	OnConfirmListener listener;

	/**
	 * The listener is kept only in a field, not in the arguments, so it is set only on instances
	 * built here. An instance recreated by the fragment manager takes its target fragment instead.
	 */
	public static final RestoreDefaultsDialogFragment newInstance(OnConfirmListener listener) {

		final RestoreDefaultsDialogFragment frag = new RestoreDefaultsDialogFragment();
		frag.listener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (listener == null) {
			listener = (OnConfirmListener) getTargetFragment();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.preferences_restore_defaults_title);
		builder.setMessage(R.string.preferences_restore_defaults_message);
		builder.setPositiveButton(android.R.string.ok, new RestoreDefaultsClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
