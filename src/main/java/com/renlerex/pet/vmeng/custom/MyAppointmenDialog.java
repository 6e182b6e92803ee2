package com.renlerex.pet.vmeng.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renlerex.pet.vmeng.R;

/**
 * Asks whether to open my dog to dating ("选妃"). Both of its buttons (mdialog_cancel, mdialog_ok)
 * hand the click to the LeaveMyDialogListener, which tells them apart by id.
 */
public class MyAppointmenDialog extends Dialog implements View.OnClickListener {

	private LeaveMyDialogListener listener;

	/**
	 * Receives the clicks of the dialog's buttons.
	 */
	public interface LeaveMyDialogListener {
		public void onClick(View view);
	}

	public MyAppointmenDialog(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mdialog);
		findViewById(R.id.mdialog_cancel).setOnClickListener(this);
		findViewById(R.id.mdialog_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

}
