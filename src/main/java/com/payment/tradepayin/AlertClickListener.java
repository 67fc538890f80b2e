package com.payment.tradepayin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import permission.PermissionHelper;

/**
 * 提示框按钮: 0 取消更新, 1 确定更新, 2 错误框取消, 3 重试, 4 公告确定, 5 取消退出, 6 确定退出
 */
public final class AlertClickListener implements DialogInterface.OnClickListener {
	public final StockMain main;
	public final int mode;

	public AlertClickListener(StockMain main,int mode){
		this.main=main;
		this.mode=mode;
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		switch(mode){
		case 1:
			//先取得存储权限, 结果在 onRequestPermissionsResult(111)
			if(PermissionHelper.checkSelfPermission(main,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
				PermissionHelper.requestPermissions(main,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},111);
			}else{
				new UpdateInstaller(AppData.AppState.appContext,AppData.AppState.updateUrl).execute();
			}
			break;
		case 3:
			main.startMarketConnection();
			break;
		case 6:
			if(AppData.AppState.tradeClient!=null) AppData.AppState.tradeClient.disconnect();
			if(AppData.AppState.marketClient!=null) AppData.AppState.marketClient.disconnect();
			//与连按两次返回键一样退出, 断开后的消息不再处理
			main.finish();
			System.exit(0);
			break;
		default:
			dialog.dismiss();
		}
	}
}
