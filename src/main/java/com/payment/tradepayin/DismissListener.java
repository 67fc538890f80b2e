package com.payment.tradepayin;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnCancelListener {
	public final int mode;

	public DismissListener(int mode){
		this.mode=mode;
	}

	@Override
	public void onCancel(DialogInterface d){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}
}
