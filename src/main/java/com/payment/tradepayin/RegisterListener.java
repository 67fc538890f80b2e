/*
 * Opens RegisterActivity from the login dialog or the trade login, setting AppState.registerFlag
 * first; mode is stored but does not change the action.
 */
package com.payment.tradepayin;

import android.content.Intent;
import android.view.View;

import com.example.camera.RegisterActivity;

public final class RegisterListener implements View.OnClickListener {
	public final StockMain main;
	public final int mode;

	public RegisterListener(StockMain main,int mode){
		this.main=main;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		//0 登录框, 1 交易登录: 注册新用户
		AppData.AppState.registerFlag=true;
		main.startActivity(new Intent(main,RegisterActivity.class));
	}
}
