package ui;

import android.view.View;

import com.example.camera.RegisterActivity;

public final class ActionClickListener implements View.OnClickListener {
	public ActionClickListener(RegisterActivity activity,int mode){
	}

	@Override
	public void onClick(View view){
		// TODO(Register screen, photo picking and crop)
	}
}
