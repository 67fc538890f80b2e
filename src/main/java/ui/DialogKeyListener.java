package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
	public DialogKeyListener(Dialog dialog,int mode){
	}

	@Override
	public boolean onKey(DialogInterface d,int keyCode,KeyEvent event){
		// TODO(Register screen, photo picking and crop)
		return false;
	}
}
