package com.payment.tradepayin;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public final class EyeToggleListener implements View.OnClickListener {
	public final StockMain main;
	public final ImageView eye;
	public final EditText pass;
	public final int mode;

	public EyeToggleListener(StockMain main,ImageView eye,EditText pass,int mode){
		this.main=main;
		this.eye=eye;
		this.pass=pass;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		// TODO(Login dialog, trade login and remembering the account)
	}
}
