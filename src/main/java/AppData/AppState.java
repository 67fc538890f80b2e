package AppData;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHUserInfo;
import com.payment.tradepayin.MainPage;
import com.payment.tradepayin.TradeClient;
import com.payment.tradepayin.WH_mainpage;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 全局状态: 设置、主题颜色、语言表、连接和行情数据
 */
public final class AppState {
	public static Context appContext=null;
	public static Activity currentActivity=null;
	public static SharedPreferences prefs=null;
	public static float density=1.0f;
	public static int screenWidth=0;
	public static int screenHeight=0;

	// 语言
	public static ArrayList<String> langList=new ArrayList<String>();
	public static String languageCode="zh_cn";
	public static String systemLocale="";
	public static final HashMap<String,String> languageMap=new HashMap<String,String>();
	public static final HashMap<String,String> reverseLangMap=new HashMap<String,String>();

	// 主题: 0 深色(_b), 1 浅色(_w)
	public static int showMode=1;
	public static int buttonTextColor=Color.BLACK;
	public static int statusTextColor=Color.BLACK;
	public static int themeColor=Color.rgb(0x2F,0x93,0xC6);
	public static int subTextColor=Color.BLACK;
	public static int currentStatusColor=0;
	public static int selectedColor=Color.rgb(0x2F,0x93,0xC6);
	public static int unselectedTextColor=Color.GRAY;
	public static int normalColor=Color.GRAY;
	public static final RelativeLayout.LayoutParams pageParams=new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	public static View loadingView=null;

	// 服务器
	public static String marketHost="127.0.0.1";
	public static int marketPort=0;
	public static String tradeName="";
	public static String tradeHost="";
	public static int tradePort=0;
	public static String tradeRegPort="";
	public static int tradeMode=0;
	public static final ArrayList<ServerItem> serverItems=new ArrayList<ServerItem>();
	public static final ArrayList<ServerItem> serverList=new ArrayList<ServerItem>();
	public static TradeClient tradeClient=null;
	public static TradeClient marketClient=null;
	public static final ReentrantLock lock=new ReentrantLock();

	// 用户
	public static boolean rememberUser=true;
	public static String userId="";
	public static String loginTitle="";
	public static boolean showRegisterLink=true;
	public static boolean showLanguageLink=true;
	public static QHUserInfo userInfo=new QHUserInfo();
	public static boolean registerFlag=true;
	public static int pendingCallbackId=-1;
	public static final CallbackDispatcher callbackDispatcher=new CallbackDispatcher();

	// 其他设置
	public static String updateUrl="";
	public static String downloadDir="";
	public static String servicePhone="";
	public static String payUrl="";
	public static int payMode=0;
	public static JSONObject config=new JSONObject();
	public static String funds="";

	// 行情
	public static final ArrayList<String> selfSelect=new ArrayList<String>();
	public static ArrayList<MiniTapAPIQuoteWhole> quotes=null;
	public static final HashMap<String,QHStockBase> stockMap=new HashMap<String,QHStockBase>();
	public static MainPage mainPage=null;
	public static WH_mainpage selectedWh=null;
	public static MiniTapAPIQuoteWhole quoteSource=null;

	/**
	 * 读取assets里的文本文件,每行一项; 文件不存在时返回空表
	 */
	public static ArrayList<String> readLines(String name){
		ArrayList<String> lines=new ArrayList<String>();
		try{
			BufferedReader reader=new BufferedReader(new InputStreamReader(appContext.getAssets().open(name),"UTF-8"));
			String line;
			while((line=reader.readLine())!=null){
				lines.add(line);
			}
			reader.close();
		}catch(Exception e){
			log("读取失败:"+name);
		}
		return lines;
	}

	/**
	 * 中文原文翻译为当前语言; 已翻译过的文字先还原为中文
	 */
	public static String translate(String text){
		if(text==null) return "";
		String key=reverseLangMap.containsKey(text)?reverseLangMap.get(text):text;
		if(languageCode.indexOf("zh_cn")!=-1) return key;
		String value=languageMap.get(key);
		return value==null?text:value;
	}

	/**
	 * 按当前语言刷新一个窗口里的全部文字
	 */
	public static void applyTheme(View view){
		if(view instanceof ViewGroup){
			ViewGroup group=(ViewGroup)view;
			for(int i=0;i<group.getChildCount();i++){
				applyTheme(group.getChildAt(i));
			}
		}else if(view instanceof TextView){
			TextView text=(TextView)view;
			if(!(view instanceof EditText)&&text.getText().length()>0){
				text.setText(translate(text.getText().toString()));
			}
			if(text.getHint()!=null){
				text.setHint(translate(text.getHint().toString()));
			}
		}
	}

	public static int dp(Context context,int value){
		return (int)(value*context.getResources().getDisplayMetrics().density+0.5f);
	}

	public static void showToast(String text){
		showToast(appContext,text);
	}

	public static void showToast(Context context,String text){
		Toast.makeText(context,translate(text),Toast.LENGTH_SHORT).show();
	}

	public static void log(String text){
		Log.d("Stock",text);
	}

	/**
	 * 保存自选列表, 键与StockMain启动时读取的一致
	 */
	public static void saveSelfSelect(){
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("zxCount",selfSelect.size());
		for(int i=0;i<selfSelect.size();i++){
			editor.putString("zxList"+i,selfSelect.get(i));
		}
		editor.commit();
	}
}
