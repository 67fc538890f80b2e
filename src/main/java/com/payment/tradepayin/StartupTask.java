/*
 * Runs off the UI thread to load config.json into AppState, then posts initUi, theming of the
 * first page and the market connection to the UI thread. Parsing stops at the first missing or
 * mistyped key. Fields set before that key keep their new values, and the UI steps still run.
 */
package com.payment.tradepayin;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import AppData.ServerItem;

/**
 * 启动线程: 读取设置 config.json, 然后在界面线程初始化显示并连接行情服务器
 */
public final class StartupTask implements Runnable {
	public final StockMain main;

	public StartupTask(StockMain main){
		this.main=main;
	}

	@Override
	public void run(){
		try{
			JSONObject config=new JSONObject(TextUtils.join("\n",AppData.AppState.readLines("config.json")));
			AppData.AppState.config=config;
			AppData.AppState.marketHost=config.getString("market_host");
			AppData.AppState.marketPort=config.getInt("market_port");
			JSONArray servers=config.getJSONArray("servers");
			// Cleared first so a repeated run replaces the list instead of appending to it.
			AppData.AppState.serverItems.clear();
			for(int i=0;i<servers.length();i++){
				JSONObject one=servers.getJSONObject(i);
				ServerItem item=new ServerItem();
				item.name=one.getString("name");
				item.host=one.getString("host");
				item.port=one.getInt("port");
				item.regPort=one.getString("regport");
				AppData.AppState.serverItems.add(item);
			}
			AppData.AppState.loginTitle=config.getString("login_title");
			AppData.AppState.showRegisterLink=config.getBoolean("show_register");
			AppData.AppState.showLanguageLink=config.getBoolean("show_language");
			AppData.AppState.servicePhone=config.getString("service_phone");
			AppData.AppState.payUrl=config.getString("pay_url");
			AppData.AppState.payMode=config.getInt("pay_mode");
		}catch(JSONException e){
			AppData.AppState.log("设置读取失败:"+e.getMessage());
		}
		main.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				main.initUi();
				//启动页先于语言设置建立, 按当前语言重新显示
				AppData.AppState.applyTheme(main.firstPage);
				// Started last, after initUi has built the pages that the quote handler fills.
				main.startMarketConnection();
			}
		});
	}
}
