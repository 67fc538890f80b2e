/*
 * Entry activity of the trading app. It loads a native library, restores saved settings into the
 * static AppData.AppState, and stacks full-screen pages in one RelativeLayout, showing one at a
 * time. It also opens market and trade TradeClient connections, whose messages go to
 * StockMessageHandler instances. onCreate fills shared state, adds the start page and runs
 * StartupTask on a background thread; initUi then loads the language table and (re)builds the main
 * and foreign-market pages. Dialogs are built here and wired to listener classes, which get an
 * integer tag to tell callers apart. Call order matters: showPage and the login dialogs use pages
 * that onCreate and initUi must already have built.
 */
package com.payment.tradepayin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.example.camera.RegisterActivity;
import com.example.mystruct.QHBangOwerInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import AppData.ServerItem;

/**
 * 主交易程序，负责连接服务器和启动其他界面
 */
@SuppressLint("NewApi")
public class StockMain extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Main page, built by initUi and kept at index 1 of pages because firstPage stays at index 0;
	 * showPage(1) refreshes its list.
	 */
	public MainPage mainpage=null;
	
	/**
	 * Foreign-market page, built by initUi at index 2; while it is shown, onKeyDown passes the
	 * back key to its handleBack instead of running the exit logic.
	 */
	public WH_mainpage whmainpage=null;
	
	/**
	 * Start page, created in onCreate at index 0; initUi only creates it when still null, so it
	 * keeps index 0 across repeated initUi calls.
	 */
	public First firstPage=null;

	/**
	 * Set to 0 in the static block whether or not the library loaded, so it does not report load
	 * success.
	 */
	public static int nativeStatus;

	/**
	 * Trade connection made by startTradeConnection; its messages go to tradeMessageHandler.
	 */
	public TradeClient tradeThread=null;
	/**
	 * Market connection made by startMarketConnection; it is also published as
	 * AppState.marketClient so the back-key exit can disconnect it.
	 */
	public TradeClient marketThread=null;
	/**
	 * Reset to 0 each time startTradeConnection runs.
	 */
	public int reconnect=0;

	/**
	 * Wall-clock milliseconds at which onCreate ran.
	 */
	public long startTime=0L;
	public Dialog dialog=null;
	/**
	 * Reset to 0 whenever either login dialog opens.
	 */
	public int LoginTag=0;
	/**
	 * Index passed to the latest showTradeLogin call.
	 */
	public int selectedIndex=-1;
	/**
	 * Status-bar colour that was active before showTradeLogin switched it to the theme colour,
	 * kept so it can be restored later.
	 */
	public int savecolor = -1;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * exits.
	 */
	public long lastBackPressTime=0L;

	// 页面列表管理
	public final ArrayList<LinearLayout> pages = new ArrayList<LinearLayout>();
	/** 当前显示的页面索引 */
	public int ShowPage=-1;
	/** 公共布局容器 */
	public RelativeLayout main1;
	/** 加载本地库 */
	static {
		try {
			// A missing library is only logged, so the activity still starts without it.
			System.loadLibrary("StockLib");
			Log.d("StockLib", "StockLib library ok!");
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
			Log.d("StockLib", "StockLib library not found!");
		}
		nativeStatus=0;
	}
	/**
	 * Handler with tag 0; no connection in this class is given it.
	 */
	public final StockMessageHandler quoteMessageHandler=new StockMessageHandler(this,0);
	/**
	 * Kept so a denied permission in onRequestPermissionsResult can dismiss the update prompt.
	 */
	public AlertDialog updateDialog =null;
	/**
	 * 行情消息监听器
	 */
	public final StockMessageHandler marketMessageHandler=new StockMessageHandler(this,1);
	/**
	 * 交易消息监听器
	 */
	public final StockMessageHandler tradeMessageHandler=new StockMessageHandler(this,2);

	/**
	 * 错误对话框 (回调3:重试)
	 */
	public static void showErrorDialog(final StockMain ctx,String msg){
		// The dialog cannot be cancelled, so the user must press a button; the positive button
		// passes tag 3 to AlertClickListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(AppData.AppState.translate("提示"));
		builder.setMessage(AppData.AppState.translate(msg))
				.setCancelable(false)
				.setPositiveButton(AppData.AppState.translate("重试"), new AlertClickListener(ctx,3))
				.setNegativeButton("", new AlertClickListener(ctx,2));
		AlertDialog alert = builder.create();
		alert.show();
		// Button colours are set after show(), when the dialog's buttons exist.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor( AppData.AppState.buttonTextColor);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppData.AppState.buttonTextColor);
	}
	
	/**
	 * 初始化显示
	 */
	public final void initUi(){
		// showMode defaults to 1; mode 0 uses the r_ theme colour and grey sub-text, and any other
		// value uses the w_ colour and black. Button and status text use w_aa_top in both modes.
		AppData.AppState.showMode=AppData.AppState.prefs.getInt("show_mode",1);
		AppData.AppState.buttonTextColor=getResources().getColor(R.color.w_aa_top);
		AppData.AppState.statusTextColor=AppData.AppState.buttonTextColor;
		if(AppData.AppState.showMode==0){
			AppData.AppState.themeColor=getResources().getColor(R.color.r_aa_top);
			AppData.AppState.subTextColor=Color.rgb(0xAE,0xAE,0xAE);
		}else{
			AppData.AppState.themeColor=getResources().getColor(R.color.w_aa_top);
			AppData.AppState.subTextColor=Color.BLACK;
		}
		//设置语言,获取系统语言
		AppData.AppState.systemLocale= Locale.getDefault().toString().toLowerCase();
		AppData.AppState.log("当前系统语言:"+AppData.AppState.systemLocale);
		String last_lang=AppData.AppState.prefs.getString("Language","");
		AppData.AppState.log("原有设置:"+last_lang);
		// A saved language overrides languageCode only when it is non-empty; otherwise
		// languageCode keeps its current value.
		if(last_lang.length()>0){
			AppData.AppState.languageCode=last_lang;
		}
		//如果不是中文，翻译
		AppData.AppState.languageMap.clear();
		ArrayList<String> lines=new ArrayList<String>();
		// Fallback chain: try languageCode.ini; if that is empty and the system locale is not
		// zh_cn, try the locale cut to two parts (for example "sr_rs_#latn" becomes "sr_rs"), then
		// en_us. If the system locale is zh_cn, no fallback runs and the map stays empty.
		if(AppData.AppState.languageCode.indexOf("zh_cn")==-1){
			lines=AppData.AppState.readLines(AppData.AppState.languageCode+".ini");
			if(lines.size()==0&&AppData.AppState.systemLocale.indexOf("zh_cn")==-1){
				String lang0=AppData.AppState.systemLocale;
				String[] ss=lang0.split("_",-1);
				if(ss.length>1){
					lang0=ss[0]+"_"+ss[1];
				}
				AppData.AppState.languageCode=lang0;
				lines=AppData.AppState.readLines(AppData.AppState.languageCode+".ini");
				if(lines.size()==0){
					AppData.AppState.languageCode="en_us";
					lines=AppData.AppState.readLines(AppData.AppState.languageCode+".ini");
				}
			}
			// Each line is "key,value". Blank lines and lines starting with ';' are skipped,
			// fields after the second are ignored, and the first occurrence of a key wins. For
			// example, "A,B" maps A to B.
			for(int i=0;i<lines.size();i++){
				String oneline=lines.get(i);
				if(oneline!=null){
					oneline=oneline.trim();
					if((oneline.length()==0)||(oneline.indexOf(";")==0)) continue;
					String[] ss=oneline.split(",",-1);
					if(ss.length>=2){
						String key=ss[0];
						String value=ss[1];
						if(!AppData.AppState.languageMap.containsKey(key)){
							AppData.AppState.languageMap.put(key, value);
						}
					}
				}
			}
			AppData.AppState.log("最新设置:"+AppData.AppState.languageCode);
		}

		// Old pages are removed from both the list and the layout, so after re-adding, the indices
		// are again 0 for firstPage, 1 for mainpage and 2 for whmainpage.
		if(mainpage!=null){
			pages.remove(mainpage);
			main1.removeView(mainpage);
			mainpage=null;
		}
		if(whmainpage!=null){
			pages.remove(whmainpage);
			main1.removeView(whmainpage);
			whmainpage=null;
		}
		if(firstPage==null){
			// 主启动页面
			firstPage=new First(this);
			pages.add(firstPage);
			main1.addView(firstPage,AppData.AppState.pageParams);
		}
		// 主页面
		mainpage=new MainPage(this);
		// The new pages start hidden; showPage decides which page is visible.
		mainpage.setVisibility(View.GONE);
		pages.add(mainpage);
		main1.addView(mainpage,AppData.AppState.pageParams);
		// 外盘页面
		whmainpage=new WH_mainpage(this);
		whmainpage.setVisibility(View.GONE);
		pages.add(whmainpage);
		main1.addView(whmainpage,AppData.AppState.pageParams);
		// In mode 1 the status bar gets a fixed colour, set directly without updating
		// currentStatusColor.
		if(AppData.AppState.showMode==1){
			Window window= this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.rgb(0x2F,0x93,0xC6));
		}
	}

	/**
	 * 连接到行情服务器
	 */
	public final void startMarketConnection(){
		// Progress is shown on the start page. The client is also stored in AppState.marketClient
		// so the back-key exit can reach it.
		AppData.AppState.loadingView.setVisibility(View.GONE);
		firstPage.showStatus(1,AppData.AppState.translate("正在行情服务器"));

		marketThread=new TradeClient(AppData.AppState.marketHost,AppData.AppState.marketPort, marketMessageHandler);
		marketThread.label="行情服务器";
		AppData.AppState.marketClient=marketThread;
		marketThread.start();
	}

	/**
	 * 连接到交易服务器
	 */
	public final void startTradeConnection(){
		// onKeyDown disconnects AppState.tradeClient, not this tradeThread field.
		reconnect=0;
		AppData.AppState.log("开始连接交易服务器:"+AppData.AppState.tradeHost+":"+AppData.AppState.tradePort);
		tradeThread=new TradeClient(AppData.AppState.tradeHost,AppData.AppState.tradePort, tradeMessageHandler);
		tradeThread.label="交易服务器";
		tradeThread.start();
	}
	

	
	/**
	 * 显示登录对话框
	 */
	public final void showLoginDialog(){
		// Login dialog over the start page. The login link uses LoginListener tag 3 and the title
		// uses tag 0; the start page's own login link is hidden while the dialog is open.
		Dialog dialog=new Dialog(this,R.style.CustomDialog);
		dialog.setContentView(R.layout.qhlogin);
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);
		LoginTag=0;
		
		final EditText username=(EditText)dialog.findViewById(R.id.login_username);
		username.setText(AppData.AppState.userId);
		final EditText userpass=(EditText)dialog.findViewById(R.id.login_userpass);
		if(AppData.AppState.userId.equals("1234")){
			userpass.setText("1234");
		}
		// When a user id is already known, focus goes straight to the password field.
		if(AppData.AppState.userId.length()>0){
			userpass.requestFocus();
		}
		final LoginListener loginl=new LoginListener(this,username,userpass,dialog,3);
		ImageView imgview=(ImageView)dialog.findViewById(R.id.login_eye);
		imgview.setOnClickListener(new EyeToggleListener(this, imgview, userpass,1));
		firstPage.loginLink.setVisibility(View.GONE);
		final CheckBox remember=(CheckBox)dialog.findViewById(R.id.login_remember);
		remember.setChecked(AppData.AppState.rememberUser);
		remember.setOnClickListener(new RememberCheckListener(remember, 0));
		
		final TextView title=(TextView)dialog.findViewById(R.id.login_title);
		title.setText(AppData.AppState.loginTitle);
		title.setOnClickListener(new LoginListener(this,username,userpass,dialog,0));
		//新用户注册
		View register=dialog.findViewById(R.id.login_Register);
		if(AppData.AppState.showRegisterLink){
			register.setVisibility(View.VISIBLE);
			register.setOnClickListener(new RegisterListener(this, 0));
		}else{
			register.setVisibility(View.GONE);
		}
		
		//语言设置
		View langFlag=dialog.findViewById(R.id.login_language);
		if(AppData.AppState.showLanguageLink){
			langFlag.setVisibility(View.VISIBLE);
			langFlag.setOnClickListener(new ButtonClickListener(this,dialog,0));
		}else{
			langFlag.setVisibility(View.GONE);
		}
		dialog.findViewById(R.id.login_link).setOnClickListener(loginl);
		final LinearLayout svrl=(LinearLayout)dialog.findViewById(R.id.qh_server_list);
		//当只有一个服务器的时候
		if((AppData.AppState.tradePort == 0)||(AppData.AppState.serverItems.size()==1)){
			AppData.ServerItem serveri=AppData.AppState.serverItems.get(0);
			AppData.AppState.tradeName=serveri.name;
			AppData.AppState.tradeHost=serveri.host;
			AppData.AppState.tradePort=serveri.port;
			AppData.AppState.tradeRegPort=serveri.regPort;
		}
		//服务器不足两个时隐藏选择服务器的链接
		if(AppData.AppState.serverItems.size()<2){
			svrl.setVisibility(View.GONE);
		}else{
			final TextView svr_name=(TextView)dialog.findViewById(R.id.qh_trade_name);
			svr_name.setOnClickListener(new ButtonClickListener(this,dialog,1));
			svr_name.setText(AppData.AppState.tradeName);
			View svr=dialog.findViewById(R.id.qh_select_server);
			svr.setOnClickListener(new ButtonClickListener(this,dialog,2));
		}
		AppData.AppState.applyTheme(window.getDecorView());
		// The dialog is 80% of the screen width; for example, 1080 px gives 864 px.
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.x=0;
		lp.y=0;
		lp.width= (int) (AppData.AppState.screenWidth*0.80);
		lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.5f;
		window.setAttributes(lp);
		// Keys go to KeyListener tag 0 and cancel goes to DismissListener(0); touches outside the
		// dialog do not close it.
		dialog.setOnKeyListener(new KeyListener(this,dialog,0));
		dialog.setOnCancelListener(new DismissListener(0));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 设置状态栏颜色
	 * @param colorValue
	 */
	public final void setStatusBarColor(int colorValue) {
		// The translucent flag is cleared and system-bar drawing is enabled so setStatusBarColor
		// takes effect. The colour is recorded so showTradeLogin can save and later restore it.
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(colorValue);
		AppData.AppState.currentStatusColor=colorValue;
	}
	
	/**
	 * 切换页面
	 * @param page
	 */
	public final void showPage(int page){
		// Out-of-range indices are ignored. ShowPage is updated, and page 1 refreshes its list,
		// before the early return below, so the refresh runs even when the page is already
		// visible.
		if((page<0)||(page>=pages.size())){
			return;
		}
		
		ShowPage=page;
		if(page==1) mainpage.refreshList(mainpage.sList);
		// An already visible page skips the hide/show pass and the status-bar change.
		if (pages.get(page).getVisibility()==View.VISIBLE) return;
		for(int i=0;i<pages.size();i++){
			if(i!=page){
				pages.get(i).setVisibility(View.GONE);
			}
		}
		pages.get(page).setVisibility(View.VISIBLE);
		pages.get(page).invalidate();
		// The start page gets a transparent status bar; every other page gets the theme colour.
		if(page==0){
			setStatusBarColor(Color.TRANSPARENT);
		}else{
			setStatusBarColor(AppData.AppState.themeColor);
		}
	}
	
	/**
	 * 显示公告对话框
	 * @param words
	 */
	public final void showNotice(String words){
		// The builder uses appContext, which onCreate sets to this activity. The device dark or
		// light theme follows showMode, and the window background is then replaced with the
		// matching r_ or w_ colour.
		AlertDialog.Builder builder=null;
		if(AppData.AppState.showMode==0){
			builder=new AlertDialog.Builder(AppData.AppState.appContext,android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		}else{
			builder=new AlertDialog.Builder(AppData.AppState.appContext,android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		builder.setTitle(AppData.AppState.translate("公告")).setMessage(words)
		.setNegativeButton(AppData.AppState.translate("确定"), new AlertClickListener(this,4));
		AlertDialog alertNotice =builder.create();
        Window dialogWin = alertNotice.getWindow();
        if(AppData.AppState.showMode==0){
        	dialogWin.setBackgroundDrawableResource(R.color.r_aa_back);
        }else{
        	dialogWin.setBackgroundDrawableResource(R.color.w_aa_back);
        }
		alertNotice.show();
		alertNotice.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppData.AppState.buttonTextColor);
	}
	
	/**
	 * 显示更新对话框
	 */
	public final void showUpdateDialog(){
		// The prompt cannot be cancelled; OK passes tag 1 and Cancel passes tag 0 to
		// AlertClickListener. It is kept in updateDialog for the permission result.
		AlertDialog.Builder builder=null;
		if(AppData.AppState.showMode==0){
			builder=new AlertDialog.Builder(AppData.AppState.appContext,android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		}else{
			builder=new AlertDialog.Builder(AppData.AppState.appContext,android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		builder.setTitle(AppData.AppState.translate("软件更新")).setMessage(AppData.AppState.translate("检测到新版本，立即更新吗?"))
		.setCancelable(false)
		.setPositiveButton(AppData.AppState.translate("确定"), new AlertClickListener(this,1))
		.setNegativeButton(AppData.AppState.translate("取消"), new AlertClickListener(this,0));
		updateDialog =builder.create();
		updateDialog.show();
		updateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppData.AppState.buttonTextColor);
		updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppData.AppState.buttonTextColor);
	}
	
	/**
	 * 显示语言选择界面
	 */
	public final void showLanguageDialog(Dialog conf){
		// Reuses the server-selection layout for choosing a language. conf is the calling dialog,
		// handed to ServerSelectListener (tag 1) along with this one.
		Dialog lang_sel=new Dialog(AppData.AppState.appContext,R.style.CustomDialog);
		if(AppData.AppState.showMode==0){
			lang_sel.setContentView(R.layout.qh_select_server_dialog_b);
		}else{
			lang_sel.setContentView(R.layout.qh_select_server_dialog_w);
		}
		Window window=lang_sel.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);
		TextView title=(TextView)lang_sel.findViewById(R.id.qh_code_title);
		title.setText("Select Languages");
		AppData.AppState.applyTheme(window.getDecorView());
		ServerSelectListener serverSelect=
		new ServerSelectListener(this,lang_sel,conf,1);
		lang_sel.findViewById(R.id.qh_select_code_ok).setOnClickListener(serverSelect);
		View back=lang_sel.findViewById(R.id.select_back);
		if(back!=null) back.setOnClickListener(new ButtonClickListener(this, lang_sel, 9));
		LinearLayout codelist=(LinearLayout)lang_sel.findViewById(R.id.qh_select_codelist);
		RelativeLayout.LayoutParams cdlp=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,AppData.AppState.dp(AppData.AppState.appContext, 35));
		for(int i=0;i<AppData.AppState.langList.size();i++){
			// Only the first comma field of each langList line is shown; for example, "A,B" at
			// index 0 is shown as "1. A".
			String[] code=AppData.AppState.langList.get(i).split(",",-1);
			TextView codeText= new TextView(AppData.AppState.appContext);
			codeText.setText((i+1)+". "+code[0]);
			if(AppData.AppState.showMode==0){
				codeText.setTextColor(Color.WHITE);
			}else{
				codeText.setTextColor(Color.BLACK);
			}
			// The index is stored as the view id here but as a tag in showServerDialog, so the
			// listener must read a different field for each mode.
			codeText.setId(i);
			codeText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			codeText.setOnClickListener(serverSelect);
			codelist.addView(codeText,cdlp);
		}
		WindowManager.LayoutParams lp=window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.x=0;
		lp.y=0;
		lp.width=(int) (AppData.AppState.screenWidth*0.80);
		// Fixed height of 350 dp, unlike the server dialog's 60% of screen height.
		lp.height=AppData.AppState.dp(AppData.AppState.appContext,350);
		lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.5f;
		window.setAttributes(lp);
		lang_sel.setOnKeyListener(new KeyListener(this,lang_sel,3));
		lang_sel.setOnCancelListener(new CancelListener(this,lang_sel,1));
		lang_sel.show();
	}

	/**
	 * 显示服务器选择对话框
	 */
	public final void showServerDialog(Dialog conf){
		// Server names are translated, each row's tag holds its index in serverItems, and
		// ServerSelectListener runs in mode 0. The title text is set without translation.
		Dialog svr_sel=new Dialog(AppData.AppState.appContext,R.style.CustomDialog);
		if(AppData.AppState.showMode==0){
			svr_sel.setContentView(R.layout.qh_select_server_dialog_b);
		}else{
			svr_sel.setContentView(R.layout.qh_select_server_dialog_w);
		}
		Window window =svr_sel.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);
		TextView title=(TextView)svr_sel.findViewById(R.id.qh_code_title);
		title.setText("选择交易服务器");
        
		AppData.AppState.applyTheme(window.getDecorView());

		ServerSelectListener ssl=new ServerSelectListener(this,svr_sel,conf,0);
		svr_sel.findViewById(R.id.qh_select_code_ok).setOnClickListener(ssl);
		View back=svr_sel.findViewById(R.id.select_back);
		if(back!=null) back.setOnClickListener(new ButtonClickListener(this, svr_sel, 8));
		LinearLayout codelist=(LinearLayout)svr_sel.findViewById(R.id.qh_select_codelist);
		RelativeLayout.LayoutParams cdlp=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,AppData.AppState.dp(AppData.AppState.appContext, 35));
		for(int i=0;i<AppData.AppState.serverItems.size();i++){
			AppData.ServerItem serveri=AppData.AppState.serverItems.get(i);
			TextView codeText= new TextView(AppData.AppState.appContext);
			codeText.setText((i+1)+". "+AppData.AppState.translate(serveri.name));
			if(AppData.AppState.showMode==0){
				codeText.setTextColor(Color.WHITE);
			}else{
				codeText.setTextColor(Color.BLACK);
			}
			codeText.setTag(i);
			codeText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			codeText.setOnClickListener(ssl);
			codelist.addView(codeText,cdlp);
		}
		WindowManager.LayoutParams lp=window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.x=0;
		lp.y=0;
		lp.width=(int) (AppData.AppState.screenWidth*0.80);
		// Height is 60% of the screen height; for example, 1920 px gives 1152 px.
		lp.height=(int) (AppData.AppState.screenHeight*0.60);
		lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.6f;
		window.setAttributes(lp);
		svr_sel.setOnKeyListener(new KeyListener(this,svr_sel,2));
		svr_sel.setOnCancelListener(new CancelListener(this,svr_sel,0));
		svr_sel.show();
	}
	
	/**
	 * 显示排行榜信息
	 * @param rk
	 */
	public final void showRankDialog(QHBangOwerInfo[] rk){
		// rk must be non-empty, because rk[0] supplies the leader's name.
		Dialog zzinfo = new Dialog(this,R.style.CustomDialog);
		LayoutInflater inflaterl = zzinfo.getLayoutInflater();
		zzinfo.setContentView(R.layout.qhbanlist);
		Window window = zzinfo.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);
		
		AppData.AppState.applyTheme(window.getDecorView());
		
		
		Button ok = (Button)zzinfo.findViewById(R.id.zz_ok);
		ok.setOnClickListener(new ButtonClickListener(this,zzinfo,10));
		//榜主的姓名,只显示后三位
		TextView t1 = (TextView)zzinfo.findViewById(R.id.zz_title1);
		// Names longer than three characters are masked to the last three; for example, "abcdef"
		// becomes "***def". Shorter names are shown unchanged.
		String xx=rk[0].UserName;
		if(xx.length()>0){
			int fl=xx.length();
			if(xx.length()>3){
				xx="***"+xx.substring(fl-3);
			}
		}
		t1.setText(AppData.AppState.translate("榜主: ")+xx);
		LinearLayout nc = (LinearLayout)zzinfo.findViewById(R.id.qh_rank_inf_list);
		// One row per entry: rank i+1, nickname, profit or loss with two decimals, and trade
		// count.
		for (int i=0;i<rk.length;i++) {
			QHBangOwerInfo qh=rk[i];
    		View ii = inflaterl.inflate(R.layout.qhbanitem,null);
    			//名次
    		TextView c1 = (TextView) ii.findViewById(R.id.qh_cc1);
    		c1.setText(""+(i+1));
    			//昵称
    		TextView c2 = (TextView) ii.findViewById(R.id.qh_cc2);
    		c2.setText(qh.UserNick);
    			//盈亏
    		TextView c3 = (TextView) ii.findViewById(R.id.qh_cc3);
    		c3.setText(String.format("%.2f", qh.yk));
    			//成交
    		TextView c4 = (TextView) ii.findViewById(R.id.qh_cc4);
    		c4.setText(""+qh.num);
    		nc.addView(ii);
		}
		WindowManager.LayoutParams lp=window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.x=0;
		lp.y=0;
		lp.width=(int) (AppData.AppState.screenWidth*0.9);
		lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.5f;
		window.setAttributes(lp);
		zzinfo.setOnKeyListener(new KeyListener(this,zzinfo,5));
		zzinfo.setOnCancelListener(new CancelListener(this,zzinfo,2));
		zzinfo.show();
	}
	
	/**
	 * Full-screen trade login. The current status-bar colour is saved in savecolor before the
	 * theme colour is applied. The login link uses LoginListener tag 1, the title uses tag 2, and
	 * the back view uses ButtonClickListener tag 4.
	 */
	public final void showTradeLogin(int index) {
		this.selectedIndex=index;
		Dialog dialog=new Dialog(this,R.style.CustomDialog);
		if(AppData.AppState.showMode==0){
			dialog.setContentView(R.layout.qhlogin2_b);
		}else{
			dialog.setContentView(R.layout.qhlogin2_w);
		}
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);

		this.savecolor=AppData.AppState.currentStatusColor;
		setStatusBarColor(AppData.AppState.themeColor);
		LoginTag=0;

		final EditText username=(EditText)dialog.findViewById(R.id.login_username);
		username.setText(AppData.AppState.userId);
		final EditText userpass=(EditText)dialog.findViewById(R.id.login_userpass);
		if(AppData.AppState.userId.equals("1234")){
			userpass.setText("1234");
		}
		if(AppData.AppState.userId.length()>0){
			userpass.requestFocus();
		}
		final LoginListener loginl=new LoginListener(this,username,userpass,dialog,1);
		ImageView mimajiimg=(ImageView)dialog.findViewById(R.id.login_ji);
		// The save image starts unchecked when rememberUser is false; both the image and its label
		// toggle the same image through SaveCheckListener.
		if(!AppData.AppState.rememberUser) mimajiimg.setImageResource(R.drawable.pb_trade_login_save_unchecked);
		mimajiimg.setOnClickListener(new SaveCheckListener(mimajiimg,0));
		TextView mimajiText=(TextView)dialog.findViewById(R.id.login_ji1);
		mimajiText.setOnClickListener(new SaveCheckListener(mimajiimg,1));
		ImageView imgview=(ImageView)dialog.findViewById(R.id.login_eye);
		imgview.setOnClickListener(new EyeToggleListener(this, imgview, userpass,0));
		final CheckBox remember=(CheckBox)dialog.findViewById(R.id.login_remember);
		remember.setChecked(AppData.AppState.rememberUser);
		remember.setOnClickListener(new RememberCheckListener(remember, 1));
		
		dialog.findViewById(R.id.login_title).setOnClickListener(new LoginListener(this,username,userpass,dialog,2));
		dialog.findViewById(R.id.select_back).setOnClickListener(new ButtonClickListener(this, dialog, 4));
		//新用户注册
		View register=dialog.findViewById(R.id.login_Register);
		if(AppData.AppState.showRegisterLink){
			register.setVisibility(View.VISIBLE);
			register.setOnClickListener(new RegisterListener(this, 1));
		}else{
			register.setVisibility(View.GONE);
		}
		//语言设置
		View langFlag=dialog.findViewById(R.id.login_language);
		if(AppData.AppState.showLanguageLink){
			langFlag.setVisibility(View.VISIBLE);
			langFlag.setOnClickListener(new ButtonClickListener(this,dialog,5));
		}else{
			langFlag.setVisibility(View.GONE);
		}
		dialog.findViewById(R.id.login_link).setOnClickListener(loginl);
		final LinearLayout svrl=(LinearLayout)dialog.findViewById(R.id.qh_server_list);
		// Same fallback as in showLoginDialog: with no saved port or a single server, the first
		// entry becomes the trade server.
		if((AppData.AppState.tradePort==0)||(AppData.AppState.serverItems.size()==1)){
			AppData.ServerItem server1=AppData.AppState.serverItems.get(0);
			AppData.AppState.tradeName=server1.name;
			AppData.AppState.tradeHost=server1.host;
			AppData.AppState.tradePort=server1.port;
			AppData.AppState.tradeRegPort=server1.regPort;
		}
		// With one server, its name is shown but cannot be clicked.
		if(AppData.AppState.serverItems.size()<2){
			TextView tradeName=((TextView)dialog.findViewById(R.id.qh_trade_name));
			tradeName.setText(AppData.AppState.tradeName);
		}else{
			final TextView svr_name=(TextView)dialog.findViewById(R.id.qh_trade_name);
			svr_name.setOnClickListener(new ButtonClickListener(this,dialog,6));
			svr_name.setText(AppData.AppState.tradeName);
			View svr=dialog.findViewById(R.id.qh_select_server);
			svr.setOnClickListener(new ButtonClickListener(this,dialog,7));
		}
		AppData.AppState.applyTheme(window.getDecorView());
		WindowManager.LayoutParams lp=window.getAttributes();
        // Pinned to the top and sized to the full screen, with full dimming behind it.
        window.setGravity(Gravity.TOP);
		lp.x=0;
		lp.y=0;
		lp.width=AppData.AppState.screenWidth;
		lp.height=AppData.AppState.screenHeight;
		lp.dimAmount=1.0f;
		window.setAttributes(lp);
		dialog.setOnKeyListener(new KeyListener(this,dialog,1));
		dialog.setOnCancelListener(new DismissListener(1));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	/**
	 * 返回键处理,连按两次退出程序
	 */
	@Override
	public final boolean onKeyDown(int keyCode,KeyEvent event){
		// Back always returns true, so the default finish never runs. On page 2 the back key is
		// passed to the page. Otherwise the first press shows a toast and records the time, and a
		// press within 2000 ms disconnects both clients and ends the process. For example, presses
		// at 10000 and 11500 ms exit (gap 1500), but a second press at 12500 ms (gap 2500) only
		// shows the toast again.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			if(this.ShowPage==2){
				whmainpage.handleBack();
			}else{
				long currentTime = System.currentTimeMillis();
				if(currentTime - lastBackPressTime > 2000){
					AppData.AppState.showToast("再按一次退出程序");
					lastBackPressTime = currentTime;
				}else{
					if(AppData.AppState.tradeClient!=null){
						AppData.AppState.log("全局退出交易服务器");
						AppData.AppState.tradeClient.disconnect();
					}
					if(AppData.AppState.marketClient!=null){
						AppData.AppState.log("全局退出行情服务器"	);
						AppData.AppState.marketClient.disconnect();
					}
					this.finish();
					System.exit(0);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 用户选择升级或取消
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request code 111, a granted first result starts UpdateInstaller with updateUrl; a
		// denial or an empty result only dismisses the update prompt.
		if(requestCode==111){
			if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
				new UpdateInstaller(AppData.AppState.appContext, AppData.AppState.updateUrl).execute();
			}else{
				if(updateDialog !=null) updateDialog.dismiss();
			}
		}
	}
	
	/**
	 * 删除webview的缩放按钮
	 * @param webView
	 */
	public  void setZoomControlGone(View webView){
	    // Uses reflection to replace WebView's private mZoomButtonsController field with a
	    // controller whose zoom controls are hidden. If the field is absent or cannot be set, the
	    // exception is only printed and the WebView is left unchanged.
	    Class classType;
	    Field field;
	    try {
	        classType = WebView.class;
	        field = classType.getDeclaredField("mZoomButtonsController");
	        field.setAccessible(true);
	        ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
	        mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
	        try {
	            field.set(webView, mZoomButtonsController);
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        }
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    }
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
		// Returns true without adding any items to the menu.
		return true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		this.startTime=System.currentTimeMillis();
		
		// The context, current activity and preferences are stored in AppState before any other
		// AppState helper is called here.
		AppData.AppState.appContext=this;
		AppData.AppState.currentActivity=this;
		AppData.AppState.prefs=getSharedPreferences("Stock",MODE_PRIVATE);
		AppData.AppState.density=getResources().getDisplayMetrics().density;

		AppData.AppState.langList=AppData.AppState.readLines("langlist.txt");
		// Builds the reverse table from zh_cn.ini: the second field is the key and the first is
		// the value, skipping blank and ';' lines; the first occurrence of a key wins.
		ArrayList<String> lines=AppData.AppState.readLines("zh_cn.ini");
		for(int i=0;i<lines.size();i++){
			String oneline=lines.get(i);
			if(oneline!=null){
				oneline=oneline.trim();
				if((oneline.length()==0)||(oneline.indexOf(";")==0)) continue;
				String[] ss=oneline.split(",",-1);
				if(ss.length>=2){
					String value=ss[0];
					String key=ss[1];
					if(!AppData.AppState.reverseLangMap.containsKey(key)){
						AppData.AppState.reverseLangMap.put(key, value);
					}
				}
			}
		}

		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		main1 = (RelativeLayout)this.findViewById(R.id.main1);
		
		//读取自选列表
		int ls=AppData.AppState.prefs.getInt("zxCount",0);
		for(int i=0;i<ls;i++){
			String key1="zxList"+i;
			String ywcode=AppData.AppState.prefs.getString(key1, "");
			if(ywcode.length()>0){
				AppData.AppState.selfSelect.add(ywcode);
			}
		}
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppData.AppState.screenHeight=dm.heightPixels;
		AppData.AppState.screenWidth=dm.widthPixels;
		
		// Uses a DownLoad folder on external storage, creating it if needed; downloadDir is set
		// only if the folder exists or mkdir succeeds, and otherwise keeps its old value.
		String rootPath=Environment.getExternalStorageDirectory().getPath();
		File ckfb=new File(rootPath+"/DownLoad");
		boolean dirExists=false;
		if(ckfb.exists()){
			dirExists=true;
		}else{
			if(ckfb.mkdir()) dirExists=true;
		}
		if(dirExists)
			AppData.AppState.downloadDir=rootPath+"/DownLoad";
		
		// tradeMode falls back to its current value when nothing is saved; the saved trade server
		// fields default to empty or 0, which showLoginDialog treats as "pick the first server".
		AppData.AppState.tradeMode=AppData.AppState.prefs.getInt("trademode",AppData.AppState.tradeMode);
		AppData.AppState.rememberUser=AppData.AppState.prefs.getBoolean("ReMember",true);
		AppData.AppState.tradeName=AppData.AppState.prefs.getString("trade_name","");
		AppData.AppState.tradeHost=AppData.AppState.prefs.getString("trade_host","");
		AppData.AppState.tradePort=AppData.AppState.prefs.getInt("trade_port",0);
		AppData.AppState.tradeRegPort=AppData.AppState.prefs.getString("trade_regport","");
		
		// The user id is restored only when the remember option is on.
		if(AppData.AppState.rememberUser){
			AppData.AppState.userId=AppData.AppState.prefs.getString("UserId", "");
		}
		//外盘地址
		loadMarkets(AppData.AppState.prefs.getString("marketstr", ""));
		
		// The start page goes in at index 0 and is shown at once, before StartupTask runs on its
		// own thread with this activity.
		firstPage=new First(this);
		pages.add(firstPage);
		main1.addView(firstPage,AppData.AppState.pageParams);
		BitmapFactory.decodeResource(this.getResources(), R.drawable.first);
		firstPage.setVisibility(View.VISIBLE);
		Thread startup=new Thread(new StartupTask(this));
		startup.start();
	}

	/**
	 * 解析行情分类 "编号,名称|编号,名称"
	 */
	public final void loadMarkets(String marketstr){
		// Format is "id,name|id,name". An empty string leaves serverList unchanged. Otherwise the
		// list is rebuilt with a fixed first entry of port 0; for example, "3,A|5,B" gives
		// [main/0, A/3, B/5]. A segment without two fields, or with a non-numeric id, throws.
		if(marketstr.length()>0){
			String [] serverList=marketstr.split("[|]",-1);
			AppData.AppState.serverList.clear();
			ServerItem s0=new ServerItem();
			s0.name="主力合约";
			s0.port=0;
			AppData.AppState.serverList.add(s0);
			for(int i=0;i<serverList.length;i++){
				String oneServer=serverList[i];
				String[] ss=oneServer.split(",");
				ServerItem serveri=new ServerItem();
				serveri.name=ss[1];
				serveri.port=Integer.parseInt(ss[0]);
				AppData.AppState.serverList.add(serveri);
			}
		}
	}

	//拨打客服电话
	public final void callService(){
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Uri uri = Uri.parse("tel:" + AppData.AppState.servicePhone);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	/**
	 * 确定是否退出
	 */
	public final void confirmExit(){
		// Cannot be cancelled; OK passes tag 6 and Cancel passes tag 5 to AlertClickListener.
		AlertDialog.Builder builder=null;
		if(AppData.AppState.showMode==0){
			builder=new AlertDialog.Builder(AppData.AppState.appContext,android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		}else{
			builder=new AlertDialog.Builder(AppData.AppState.appContext,android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		String prompt=AppData.AppState.translate("您确定要退出吗?");
		builder.setTitle(AppData.AppState.translate("提示")).setMessage(prompt)
		.setCancelable(false)
		.setPositiveButton(AppData.AppState.translate("确定"), new AlertClickListener(this,6))
		.setNegativeButton(AppData.AppState.translate("取消"), new AlertClickListener(this,5));
		AlertDialog exitAlert =builder.create();
        Window dialogWin = exitAlert.getWindow();
        if(AppData.AppState.showMode==0){
        	dialogWin.setBackgroundDrawableResource(R.color.r_aa_back);
        }else{
        	dialogWin.setBackgroundDrawableResource(R.color.w_aa_back);
        }
		exitAlert.show();
		exitAlert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppData.AppState.buttonTextColor);
		exitAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppData.AppState.buttonTextColor);
	}
	
	/**
	 * 打开支付页面
	 */
	public final void openPayPage(){
		if(AppData.AppState.payUrl.length()>5){
			if(AppData.AppState.payMode==1){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(AppData.AppState.payUrl);
				intent.setData(content_url);
				startActivity(intent);
			}
			if(AppData.AppState.payMode==0){
				//弹出对话框
				showWebDialog(AppData.AppState.payUrl);
			}
		}else{
			if(AppData.AppState.tradeRegPort.isEmpty()){
				AppData.AppState.registerFlag=false;
				Intent open=new Intent(AppData.AppState.appContext,RegisterActivity.class);
				startActivity(open);
			}else{
				//弹出对话框
				String payUrl="http://"+AppData.AppState.tradeHost+":"+AppData.AppState.tradeRegPort+"/pay=mob"+
				"&lang="+AppData.AppState.languageCode;
				showWebDialog(payUrl);
			}
		}
	}
	
	/**
	 * 浏览器打开网址的对话框
	 * @param target
	 */
	public final void showWebDialog(String target)  {
		// Full-screen dialog that cannot be cancelled; it closes only through the back view (tag
		// 3) or WebKeyListener. Built-in zoom is enabled for pinch gestures while
		// setZoomControlGone hides the on-screen buttons.
		Dialog dialog = new Dialog(this,R.style.CustomDialog);
		if(AppData.AppState.showMode==0){
			dialog.setContentView(R.layout.qh_url_reg_b);
		}else{
			dialog.setContentView(R.layout.qh_url_reg_w);
		}
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);

		AppData.AppState.applyTheme(window.getDecorView());
		
		TextView ok = (TextView)dialog.findViewById(R.id.qh_url_reg_back);
		ok.setOnClickListener(new ButtonClickListener(this,dialog,3));
		
		WebView webView = (WebView) dialog.findViewById(R.id.qh_url_reg_web);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持js
		webSettings.setBuiltInZoomControls(true);//显示放大缩小 controler
		
		webView.loadUrl(target);
		//删除缩放按钮
		setZoomControlGone(webView);
		webView.setWebViewClient(new WebViewClientImpl(this));
		webView.setWebChromeClient(new WebChromeClientImpl());
		webView.setOnKeyListener(new WebKeyListener(webView,dialog));
		
		WindowManager.LayoutParams lp=window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.x=0;
		lp.y=0;
		lp.width=AppData.AppState.screenWidth;
		lp.height=AppData.AppState.screenHeight;
		lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.5f;
		window.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public final void onActivityResult(final  int  requestCode,  final  int  resultCode,  final  Intent data) {
		// Only logs the request and result codes; no result is acted on.
		super.onActivityResult(requestCode,resultCode,data);
		AppData.AppState.log("requestCode:"+requestCode+" resultCode:"+resultCode);
		
	}
}
