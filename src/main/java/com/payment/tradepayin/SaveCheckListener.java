package com.payment.tradepayin;

import android.view.View;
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
		// TODO(Login dialog, trade login and remembering the account)
	}
}
