/*
 * Paints list separators in the dark primary colour, which is looked up from the view's resources
 * on each call.
 */
package com.velrinor.and.concert.audio.device;

import android.view.View;

import com.velrinor.and.concert.audio.R;

/**
 * Gives list views their look.
 */
public class ViewStyler {

	/**
	 * A separator is a thin line in the action bar's dark colour.
	 */
	public static void styleSeparator(View separator) {
		separator.setBackgroundColor(separator.getResources().getColor(R.color.primary_material_dark));
	}
}
