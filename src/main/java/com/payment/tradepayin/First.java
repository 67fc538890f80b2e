package com.payment.tradepayin;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 启动页: 图片、连接状态、加载中和登录链接
 */
public final class First extends LinearLayout {
	public TextView loginLink;
	public TextView statusText;

	public First(final StockMain main){
		super(main);
		loginLink=new TextView(main);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		ImageView image=new ImageView(main);
		image.setImageResource(R.drawable.first);
		addView(image);
		statusText=new TextView(main);
		statusText.setTextColor(Color.GRAY);
		statusText.setGravity(Gravity.CENTER);
		statusText.setText(AppData.AppState.translate("正在加载..."));
		addView(statusText);
		AppData.AppState.loadingView=new ProgressBar(main);
		addView(AppData.AppState.loadingView);
		//登录链接: 关闭登录对话框后重新打开
		loginLink.setText(AppData.AppState.translate("登录"));
		loginLink.setTextColor(AppData.AppState.themeColor);
		loginLink.setTextSize(18);
		loginLink.setGravity(Gravity.CENTER);
		loginLink.setPadding(0,AppData.AppState.dp(main,16),0,0);
		loginLink.setVisibility(View.GONE);
		loginLink.setOnClickListener(new ButtonClickListener(main,null,14));
		addView(loginLink);
	}

	/**
	 * @param mode 1 正在连接, 2 已连接
	 */
	public void showStatus(int mode,String text){
		statusText.setText(text);
		statusText.setTextColor(mode==2?AppData.AppState.themeColor:Color.GRAY);
	}
}
