package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;

class RestoreDefaultsClickListener implements DialogInterface.OnClickListener {

	final RestoreDefaultsDialogFragment fragment;
	RestoreDefaultsClickListener(RestoreDefaultsDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int whichButton) {

        // Forwards the OK press to the listener given to newInstance.
        fragment.listener.onConfirm(dialog, whichButton);
    }
}
