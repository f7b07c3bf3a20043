/*
 * Shows an OK/Cancel dialog. OK goes to a ResetDefaultsClickListener that holds this fragment, and
 * Cancel has no listener, so it only dismisses. resetDefaults builds a fresh controller from the
 * hosting activity and clears the stored profiles.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.VolumeController;

/**
 * Asks before the stored profiles are cleared; the next getProfile then rebuilds the defaults.
 */
public class ResetDefaultsDialogFragment extends DialogFragment {

	public static final ResetDefaultsDialogFragment newInstance() {

		return new ResetDefaultsDialogFragment();
	}

	/**
	 * Needs the fragment to be attached, since it builds the controller from getActivity().
	 */
	final void resetDefaults() {

		VolumeController.create(getActivity()).clearProfiles();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.preferences_restore_defaults_title);
		builder.setMessage(R.string.reset_profiles_message);
		builder.setPositiveButton(android.R.string.ok, new ResetDefaultsClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
