package base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的设置页面, 让用户手动授权
 */
public final class SettingsOpenListener implements DialogInterface.OnClickListener {
	public final BaseActivity activity;

	public SettingsOpenListener(BaseActivity requester,BaseActivity activity,String[] permissions,int mode){
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package",activity.getPackageName(),null));
		activity.startActivity(intent);
	}
}
