package com.payment.tradepayin;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public final class EyeToggleListener implements View.OnClickListener {
	public final StockMain main;
	public final ImageView eye;
	public final EditText pass;
	public final int mode;

	public EyeToggleListener(StockMain main,ImageView eye,EditText pass,int mode){
		this.main=main;
		this.eye=eye;
		this.pass=pass;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		//0 交易登录, 1 登录框: 显示或隐藏密码
		toggle(pass);
	}

	/** 显示或隐藏一个密码框的文字; 注册界面的眼睛图标也用它 */
	public static void toggle(EditText pass){
		if(pass.getTransformationMethod() instanceof PasswordTransformationMethod){
			pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		pass.setSelection(pass.length());
	}
}
