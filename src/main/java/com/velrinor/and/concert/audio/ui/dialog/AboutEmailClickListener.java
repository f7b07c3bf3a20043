/*
 * Opens an email draft when the about dialog's neutral button is pressed. It starts a mailto VIEW
 * intent from the fragment's activity, addressed to the address in resources. The dialog title is
 * the subject, and the body is the mail_pre_text template filled with the device manufacturer and
 * model.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.velrinor.and.concert.audio.R;

class AboutEmailClickListener implements DialogInterface.OnClickListener {

	final AboutDialogFragment fragment;
	private final String subject;
	
	AboutEmailClickListener(AboutDialogFragment fragment, String subject) {
		this.fragment = fragment;
		this.subject = subject;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

        String email = fragment.getString(R.string.email_address);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, String.format(fragment.getString(R.string.mail_pre_text), Build.MANUFACTURER, Build.MODEL));
        fragment.getActivity().startActivity(i);
    }
}
