package ui;

import android.app.Dialog;
import android.view.View;

import com.example.camera.RegisterActivity;

public final class PickerOptionListener implements View.OnClickListener {
	public PickerOptionListener(RegisterActivity activity,int picType,Dialog dialog,int mode){
	}

	@Override
	public void onClick(View view){
		// TODO(Register screen, photo picking and crop)
	}
}
