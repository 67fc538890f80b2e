/*
 * Handles a selection dialog: row clicks record an index and highlight that row, and the OK button
 * applies the choice. Mode 0 copies the chosen trade server into AppState, preferences and the
 * parent dialog's label. Mode 1 saves the language and rebuilds the UI, carrying the trade
 * connection over to the new contract page.
 */
package com.payment.tradepayin;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import AppData.ServerItem;

/**
 * 选择对话框: 点一行选中, 确定后生效. 0 交易服务器, 1 语言
 */
public final class ServerSelectListener implements View.OnClickListener {
	public final StockMain main;
	public final Dialog dialog;
	public final Dialog parent;
	public final int mode;
	/**
	 * -1 until a row is clicked; pressing OK at -1 just dismisses the dialog.
	 */
	public int selected=-1;

	public ServerSelectListener(StockMain main,Dialog dialog,Dialog parent,int mode){
		this.main=main;
		this.dialog=dialog;
		this.parent=parent;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		if(view.getId()!=R.id.qh_select_code_ok){
			//语言行的id是序号, 服务器行的tag是序号
			selected=mode==1?view.getId():(Integer)view.getTag();
			ViewGroup list=(ViewGroup)view.getParent();
			for(int i=0;i<list.getChildCount();i++){
				// Only the clicked row keeps the highlight; its siblings are cleared.
				list.getChildAt(i).setBackgroundColor(list.getChildAt(i)==view?AppData.AppState.selectedColor:Color.TRANSPARENT);
			}
			return;
		}
		if(selected>=0&&mode==0){
			ServerItem server=AppData.AppState.serverItems.get(selected);
			AppData.AppState.tradeName=server.name;
			AppData.AppState.tradeHost=server.host;
			AppData.AppState.tradePort=server.port;
			AppData.AppState.tradeRegPort=server.regPort;
			AppData.AppState.prefs.edit().putString("trade_name",server.name).putString("trade_host",server.host)
					.putInt("trade_port",server.port).putString("trade_regport",server.regPort).commit();
			((TextView)parent.findViewById(R.id.qh_trade_name)).setText(AppData.AppState.translate(server.name));
		}
		if(selected>=0&&mode==1){
			// Entries are comma-separated and the second field is saved as the Language code;
			// limit -1 keeps trailing empty fields.
			String[] code=AppData.AppState.langList.get(selected).split(",",-1);
			AppData.AppState.prefs.edit().putString("Language",code[1]).commit();
			// Kept so its connection and subpage survive initUi replacing the contract page.
			WH_mainpage old=main.whmainpage;
			main.initUi();
			//新的合约页面接着显示原来的合约、子页面和交易连接, 列表重新填好
			main.whmainpage.orderClient=old.orderClient;
			if(main.ShowPage==2){
				main.mainpage.refreshList(main.mainpage.sList);
				main.whmainpage.bind(AppData.AppState.quoteSource);
				main.whmainpage.showPage(old.page);
				main.whmainpage.refresh();
			}
			//新建的页面默认隐藏, 重新显示当前页
			main.showPage(main.ShowPage);
			AppData.AppState.applyTheme(main.firstPage);
			AppData.AppState.applyTheme(parent.getWindow().getDecorView());
		}
		dialog.dismiss();
	}
}
