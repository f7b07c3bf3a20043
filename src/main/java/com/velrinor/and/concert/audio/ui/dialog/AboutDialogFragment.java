/*
 * Shows an about dialog titled with the about text plus the app's version name. Its OK button just
 * closes it, and its neutral button uses an AboutEmailClickListener to open an email draft with
 * that same title as subject.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velrinor.and.concert.audio.R;

public class AboutDialogFragment extends DialogFragment {

	public static final AboutDialogFragment newInstance() {

		return new AboutDialogFragment();
	}

	/**
	 * Reads versionName from the PackageManager entry for the context's own package; a missing
	 * package is caught and the initial value is returned.
	 */
	public static String getAppVersion(Context c) {

		String versionName = "";
		try {
			versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// Unlikely
		}
		return versionName;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String version = getAppVersion(getActivity());
		final String title = getString(R.string.about_title) + version;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(R.string.about_msg);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNeutralButton(R.string.alert_dialog_email,
				new AboutEmailClickListener(this, title));
		return builder.create();
	}

}
