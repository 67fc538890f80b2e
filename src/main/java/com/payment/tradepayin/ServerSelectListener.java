package com.payment.tradepayin;

import android.app.Dialog;
import android.view.View;

public final class ServerSelectListener implements View.OnClickListener {
	public final StockMain main;
	public final Dialog dialog;
	public final Dialog parent;
	public final int mode;

	public ServerSelectListener(StockMain main,Dialog dialog,Dialog parent,int mode){
		this.main=main;
		this.dialog=dialog;
		this.parent=parent;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}
}
