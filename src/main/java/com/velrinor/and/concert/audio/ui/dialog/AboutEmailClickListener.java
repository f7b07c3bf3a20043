package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.velrinor.and.concert.audio.R;

class AboutEmailClickListener implements DialogInterface.OnClickListener {

	final AboutDialogFragment dialog;
	private final String subject;
	
	AboutEmailClickListener(AboutDialogFragment dialog, String subject) {
		this.dialog = dialog;
		this.subject = subject;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

        // this.dialog is the fragment; the dialog parameter of onClick shadows it.
        String email = this.dialog.getString(R.string.email_address);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // mail_pre_text must take two format arguments: the manufacturer first, then the model.
        i.putExtra(android.content.Intent.EXTRA_TEXT, String.format(this.dialog.getString(R.string.mail_pre_text), Build.MANUFACTURER, Build.MODEL));
        this.dialog.getActivity().startActivity(i);
    }
}
