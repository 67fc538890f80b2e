package com.payment.tradepayin;

import android.content.DialogInterface;
import android.view.View;

public final class DismissListener implements DialogInterface.OnCancelListener {
	public final int mode;

	public DismissListener(int mode){
		this.mode=mode;
	}

	@Override
	public void onCancel(DialogInterface d){
		StockMain main=(StockMain)AppData.AppState.appContext;
		if(mode==0){
			//登录框取消后, 启动页显示登录链接
			main.firstPage.loginLink.setVisibility(View.VISIBLE);
		}else{
			//交易登录取消, 恢复状态栏颜色
			main.setStatusBarColor(main.savecolor);
		}
	}
}
