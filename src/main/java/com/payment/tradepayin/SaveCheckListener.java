package com.payment.tradepayin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public final class SaveCheckListener implements View.OnClickListener {
	public final ImageView image;
	public final int mode;

	public SaveCheckListener(ImageView image,int mode){
		this.image=image;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		//0 图片, 1 文字: 切换记住账号, 与同一对话框的勾选框一致
		AppData.AppState.rememberUser=!AppData.AppState.rememberUser;
		AppData.AppState.prefs.edit().putBoolean("ReMember",AppData.AppState.rememberUser).commit();
		image.setImageResource(AppData.AppState.rememberUser?R.drawable.pb_trade_login_save_checked:R.drawable.pb_trade_login_save_unchecked);
		((CheckBox)image.getRootView().findViewById(R.id.login_remember)).setChecked(AppData.AppState.rememberUser);
	}
}
