/*
 * Click handler for TimePickerDialog buttons: action 0 only dismisses, while any other action
 * first sets the dialog's cleared flag, so getSelectedSeconds returns -1.
 */
package org.sollerel.BelraRo.ui;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {

	public final int action;
	public final TimePickerDialog dialog;
	
	public DialogButtonListener(TimePickerDialog dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		switch (action) {
		case 0:
			dialog.dismiss();
			break;
			
		default:
			dialog.cleared = true;
			dialog.dismiss();
			break;
		
		}
		
	}

}
