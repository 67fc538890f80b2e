package androidx.appcompat.widget;

import android.view.View;

import com.payment.tradepayin.gp_tradepayin2;

public final class a0_2 {
	public a0_2(gp_tradepayin2 activity,View view,int mode){
	}

	public void k(){
		// TODO(Deposit screen and pay page)
	}
}
