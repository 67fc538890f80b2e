package com.payment.tradepayin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyListener implements DialogInterface.OnKeyListener {
	public final StockMain main;
	public final Dialog dialog;
	public final int mode;

	public KeyListener(StockMain main,Dialog dialog,int mode){
		this.main=main;
		this.dialog=dialog;
		this.mode=mode;
	}

	@Override
	public boolean onKey(DialogInterface d,int keyCode,KeyEvent event){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
		return false;
	}
}
