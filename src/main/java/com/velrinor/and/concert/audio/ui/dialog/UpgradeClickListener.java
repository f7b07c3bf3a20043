/*
 * Handles the upgrade dialog's positive button by opening the store entry for this app's own
 * package.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpgradeClickListener implements DialogInterface.OnClickListener {

	final UpgradeDialogFragment dialog;

	UpgradeClickListener(UpgradeDialogFragment dialog) {
		this.dialog = dialog;
	}

	/**
	 * Opens this app's own page in the store.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		// The field, not the DialogInterface parameter of the same name, supplies the activity;
		// both lookups need the fragment to still be attached.
		String packageName = this.dialog.getActivity().getPackageName();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		this.dialog.getActivity().startActivity(i);
	}
}
