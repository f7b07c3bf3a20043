/*
 * Builds the upgrade prompt. Its positive button, labelled like the drawer's upgrade item, hands
 * off to UpgradeClickListener, and Cancel only dismisses.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velrinor.and.concert.audio.R;

public class UpgradeDialogFragment extends DialogFragment {

	/**
	 * Takes no arguments, so recreation needs no saved state.
	 */
	public static final UpgradeDialogFragment newInstance() {

		return new UpgradeDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.upgrade_title);
		builder.setMessage(R.string.upgrade_msg);
		builder.setPositiveButton(R.string.navdrawer_item_upgrade, new UpgradeClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
