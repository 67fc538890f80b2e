package com.payment.tradepayin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.example.mystruct.JniStruct;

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
		switch(mode){
		case 0:
		case 5:
			//登录框的语言链接
			main.showLanguageDialog(dialog);
			break;
		case 1:
		case 2:
		case 6:
		case 7:
			//登录框的服务器名称或选择服务器
			main.showServerDialog(dialog);
			break;
		case 4:
			//交易登录返回, 恢复状态栏颜色
			dialog.dismiss();
			main.setStatusBarColor(main.savecolor);
			break;
		case 11:
			//主页面顶栏: 充值, 客服, 退出
			main.openPayPage();
			break;
		case 12:
			main.callService();
			break;
		case 13:
			main.confirmExit();
			break;
		case 14:
			//启动页的登录链接
			main.showLoginDialog();
			break;
		default:
			//3 网页, 8 服务器选择, 9 语言选择的返回, 10 排行榜确定
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		// 充值确认: 1 确定, 发送充值通知(订单号、金额、收款账号); 0 取消
		if(mode==1){
			byte[] body=new JniStruct.Out().s(payin.orderNumber).s(AppData.AppState.funds).s(payin.accountText).bytes();
			AppData.AppState.tradeClient.sendCommandBytes(AppData.CommandCode.DEPOSIT,body);
		}
		dialog.dismiss();
	}
}
