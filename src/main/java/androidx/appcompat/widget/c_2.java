package androidx.appcompat.widget;

import android.app.Dialog;
import android.view.View;

import com.example.camera.RegisterActivity;

public final class c_2 implements View.OnClickListener {
	public c_2(RegisterActivity activity,Dialog dialog,int mode){
	}

	@Override
	public void onClick(View view){
		// TODO(Register screen, photo picking and crop)
	}
}
