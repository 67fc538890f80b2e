package com.payment.tradepayin;

import android.view.View;

public final class RegisterListener implements View.OnClickListener {
	public final StockMain main;
	public final int mode;

	public RegisterListener(StockMain main,int mode){
		this.main=main;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		// TODO(Login dialog, trade login and remembering the account)
	}
}
