package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;

class RestoreDefaultsClickListener implements DialogInterface.OnClickListener {

	final RestoreDefaultsDialogFragment dialog;
	RestoreDefaultsClickListener(RestoreDefaultsDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int whichButton) {

        // Forwards the OK press to the listener given to newInstance; the dialog parameter shadows
        // the fragment field.
        this.dialog.listener.onConfirm(dialog, whichButton);
    }
}
