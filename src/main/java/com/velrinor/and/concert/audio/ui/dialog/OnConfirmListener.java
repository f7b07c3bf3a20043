/*
 * Callback for a confirmed dialog, passing the dialog and the id of the pressed button.
 */
package com.velrinor.and.concert.audio.ui.dialog;

import android.content.DialogInterface;

public interface OnConfirmListener {

	void onConfirm(DialogInterface dialog, int whichButton);
}
