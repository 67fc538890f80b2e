package com.payment.tradepayin;

import android.content.DialogInterface;

public final class AlertClickListener implements DialogInterface.OnClickListener {
	public final StockMain main;
	public final int mode;

	public AlertClickListener(StockMain main,int mode){
		this.main=main;
		this.mode=mode;
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}
}
