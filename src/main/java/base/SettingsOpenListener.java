package base;

import android.content.DialogInterface;

public final class SettingsOpenListener implements DialogInterface.OnClickListener {
	public SettingsOpenListener(BaseActivity a,BaseActivity b,String[] permissions,int mode){
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		// TODO(Deposit screen and pay page)
	}
}
