package com.payment.tradepayin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	public final StockMain main;
	public final gp_tradepayin2 payin;
	public final Dialog dialog;
	public final int mode;

	public ButtonClickListener(StockMain main,Dialog dialog,int mode){
		this.main=main;
		this.payin=null;
		this.dialog=dialog;
		this.mode=mode;
	}

	public ButtonClickListener(gp_tradepayin2 payin,int mode){
		this.main=null;
		this.payin=payin;
		this.dialog=null;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		// TODO(Deposit screen and pay page)
	}
}
