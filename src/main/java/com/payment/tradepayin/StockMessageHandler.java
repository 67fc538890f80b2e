/*
 * Turns connection events and packets into UI actions on the main thread. Negative what codes are
 * link events: a connect triggers the quote request or the login from the dialog's fields,
 * failures and drops show errors, and -5 sends a heartbeat. Other codes map to a CommandCode and
 * decode the recv bytes. The first quote packet opens the login dialog. A good login stores the
 * client in AppState.tradeClient and the contract page, and a drop of that same client clears it
 * and reopens the trade login.
 */
package com.payment.tradepayin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHBangOwerInfo;
import com.example.mystruct.QHStockBase;

import java.util.ArrayList;
import java.util.HashMap;

import AppData.AppState;
import AppData.CommandCode;

/**
 * 连接消息处理, 在界面线程执行. mode 1 行情服务器, 2 交易服务器 (0 未接连接).
 * -100 已连接, -1 连接失败, -2 连接断开, -5 心跳时刻, 其他为包编号.
 */
public final class StockMessageHandler extends Handler {
	public final StockMain main;
	public final int mode;

	public StockMessageHandler(StockMain main,int mode){
		super(Looper.getMainLooper());
		this.main=main;
		this.mode=mode;
	}

	@Override
	public void handleMessage(Message msg){
		TradeClient client=(TradeClient)msg.obj;
		// May be null; packet cases stop at the null check below, and the link events never read
		// it.
		byte[] data=msg.getData().getByteArray("recv");
		switch(msg.what){
		case -100:
			if(mode==1){
				main.firstPage.showStatus(1,AppState.translate("正在接收行情"));
				client.sendCommand(CommandCode.QUOTES);
			}else{
				// main.dialog must be the dialog holding these fields; LoginListener sets it
				// before starting the connection.
				String user=((EditText)main.dialog.findViewById(R.id.login_username)).getText().toString().trim();
				String pass=((EditText)main.dialog.findViewById(R.id.login_userpass)).getText().toString().trim();
				client.login(CommandCode.LOGIN.getCode(),user,pass,0,appVersion(),AppState.tradeMode);
			}
			return;
		case -1:
			if(mode==1){
				StockMain.showErrorDialog(main,"连接行情服务器失败");
			}else{
				AppState.showToast("连接交易服务器失败");
			}
			return;
		case -2:
			// Comparing with the current client ignores drops from superseded connections.
			if(mode==1&&client==main.marketThread){
				StockMain.showErrorDialog(main,"行情服务器连接已断开");
			}else if(mode==2&&client==AppState.tradeClient){
				AppState.tradeClient=null;
				AppState.showToast("交易服务器连接已断开");
				main.showTradeLogin(main.ShowPage);
			}
			return;
		case -5:
			client.sendCommand(CommandCode.HEARTBEAT);
			return;
		}
		CommandCode code=CommandCode.find(msg.what);
		// Unknown codes and packets without data are dropped.
		if(code==null||data==null) return;
		switch(code){
		case QUOTES:
			onQuotes(JniStruct.ByteToQuote(data));
			break;
		case MARKETS:
			String markets=JniStruct.Utf8ToString(data);
			AppState.prefs.edit().putString("marketstr",markets).commit();
			main.loadMarkets(markets);
			break;
		case LOGIN:
			onLogin(client,new JniStruct.In(data));
			break;
		case NOTICE:
			main.showNotice(JniStruct.Utf8ToString(data));
			break;
		case RANK:
			QHBangOwerInfo[] rank=JniStruct.ByteToBangOwer(data);
			if(rank.length>0) main.showRankDialog(rank);
			break;
		case VERSION:
			// Payload is version|url, with -1 keeping empty fields; an update needs both parts and
			// a higher version.
			String[] version=JniStruct.Utf8ToString(data).split("[|]",-1);
			if(version.length>1&&newer(version[0],appVersion())){
				AppState.updateUrl=version[1];
				main.showUpdateDialog();
			}
			break;
		case HISTORY:
			main.whmainpage.setHistory(JniStruct.ByteToDayInfo(data));
			break;
		case ORDER:
		case DEPOSIT:
			AppState.showToast(JniStruct.Utf8ToString(data));
			break;
		default:
			break;
		}
	}

	/**
	 * 第一次收到行情时建立列表并弹出登录框; 以后在原对象上更新价格
	 */
	public void onQuotes(ArrayList<MiniTapAPIQuoteWhole> list){
		boolean first=AppState.quotes==null;
		if(first) AppState.quotes=new ArrayList<MiniTapAPIQuoteWhole>();
		HashMap<String,MiniTapAPIQuoteWhole> known=new HashMap<String,MiniTapAPIQuoteWhole>();
		// Existing quotes are indexed by contract id so each incoming one is matched with one
		// lookup.
		for(MiniTapAPIQuoteWhole q:AppState.quotes) known.put(q.ContractNoId,q);
		for(MiniTapAPIQuoteWhole q:list){
			MiniTapAPIQuoteWhole old=known.get(q.ContractNoId);
			if(old==null){
				// A new contract is appended and gets a QHStockBase whose zx flag records whether
				// it is self-selected.
				AppState.quotes.add(q);
				QHStockBase stock=new QHStockBase();
				stock.zx=AppState.selfSelect.contains(q.ContractNoId);
				AppState.stockMap.put(q.ContractNoId,stock);
				continue;
			}
			// Known contracts are updated in place, so the objects already held in the lists see
			// new prices; only these six fields change.
			old.QPreSettlePrice=q.QPreSettlePrice;
			old.QOpeningPrice=q.QOpeningPrice;
			old.QHighPrice=q.QHighPrice;
			old.QLowPrice=q.QLowPrice;
			old.QLastPrice=q.QLastPrice;
			old.QTotalQty=q.QTotalQty;
		}
		main.mainpage.setQuotes(AppState.quotes);
		// Only the first packet shows the connected status and opens the login dialog.
		if(first){
			main.firstPage.showStatus(2,AppState.translate("行情已连接"));
			main.showLoginDialog();
		}
	}

	/**
	 * 登录应答: 结果(0成功), 信息, 成功时带用户信息
	 */
	public void onLogin(TradeClient client,JniStruct.In in){
		// Fields must be read in wire order: result, message, then user info on success.
		int result=in.i();
		String message=in.s();
		if(result!=0){
			AppState.showToast(message);
			client.disconnect();
			return;
		}
		AppState.userInfo=JniStruct.UserInfoIn(in);
		AppState.tradeClient=client;
		main.whmainpage.orderClient=client;
		if(AppState.rememberUser){
			AppState.prefs.edit().putString("UserId",AppState.userId).commit();
		}
		if(main.dialog!=null) main.dialog.dismiss();
		// Tags 1 and 2 come from the full-screen trade login, which restores the saved status bar
		// colour and returns to main.selectedIndex; other tags go to page 1.
		if(main.LoginTag==1||main.LoginTag==2){
			main.setStatusBarColor(main.savecolor);
			main.showPage(main.selectedIndex);
		}else{
			main.showPage(1);
		}
	}

	public String appVersion(){
		try{
			return main.getPackageManager().getPackageInfo(main.getPackageName(),0).versionName;
		}catch(Exception e){
			// An empty name compares as version 0 in newer.
			return "";
		}
	}

	/** 逐段比较版本号 "1.2.10" */
	public static boolean newer(String server,String current){
		// Missing segments count as 0, and the "0" prefix makes empty ones 0 too: "1.2.10" against
		// "1.2.9" is newer at 10>9, while "1.2" against "1.2.0" is not. A non-numeric segment
		// throws NumberFormatException.
		String[] a=server.split("\\."),b=current.split("\\.");
		for(int i=0;i<Math.max(a.length,b.length);i++){
			int x=i<a.length?Integer.parseInt("0"+a[i].trim()):0,y=i<b.length?Integer.parseInt("0"+b[i].trim()):0;
			if(x!=y) return x>y;
		}
		return false;
	}
}
