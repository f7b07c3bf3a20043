/*
 * Forwards a click on the dialog button it is set on to resetDefaults on the
 * ResetDefaultsDialogFragment given at construction; the dialog and button id are not used.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;

class ResetDefaultsClickListener implements DialogInterface.OnClickListener {

	final ResetDefaultsDialogFragment target;
	ResetDefaultsClickListener(ResetDefaultsDialogFragment target) {
		
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		target.resetDefaults();
	}

}
