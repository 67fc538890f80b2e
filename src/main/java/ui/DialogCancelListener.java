package ui;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public DialogCancelListener(Dialog dialog,int mode){
	}

	@Override
	public void onCancel(DialogInterface d){
		// TODO(Register screen, photo picking and crop)
	}
}
