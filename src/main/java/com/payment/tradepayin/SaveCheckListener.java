/*
 * Lets an image or its label act as the remember-account checkbox of the same dialog: a click
 * toggles that checkbox and swaps the image to match.
 */
package com.payment.tradepayin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public final class SaveCheckListener implements View.OnClickListener {
	public final ImageView image;
	public final int mode;

	public SaveCheckListener(ImageView image,int mode){
		this.image=image;
		this.mode=mode;
	}

	@Override
	public void onClick(View view){
		//0 图片, 1 文字: 切换同一对话框的记住账号勾选框, 它的RememberCheckListener保存设置
		CheckBox remember=(CheckBox)image.getRootView().findViewById(R.id.login_remember);
		remember.performClick();
		// Read after performClick, so the icon shows the new checked state.
		image.setImageResource(remember.isChecked()?R.drawable.pb_trade_login_save_checked:R.drawable.pb_trade_login_save_unchecked);
	}
}
