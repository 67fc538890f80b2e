package com.payment.tradepayin;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class LoginListener implements View.OnClickListener {
	public final StockMain main;
	public final EditText username;
	public final EditText userpass;
	public final Dialog dialog;
	public final int mode;

	public LoginListener(StockMain main,EditText username,EditText userpass,Dialog dialog,int mode){
		this.main=main;
		this.username=username;
		this.userpass=userpass;
		this.dialog=dialog;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		// TODO(Login dialog, trade login and remembering the account)
	}
}
