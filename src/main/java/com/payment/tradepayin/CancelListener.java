package com.payment.tradepayin;

import android.app.Dialog;
import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
	public final StockMain main;
	public final Dialog dialog;
	public final int mode;

	public CancelListener(StockMain main,Dialog dialog,int mode){
		this.main=main;
		this.dialog=dialog;
		this.mode=mode;
	}

	@Override
	public void onCancel(DialogInterface d){
		//0 服务器选择, 1 语言选择, 2 排行榜: 关闭即可
		dialog.dismiss();
	}
}
