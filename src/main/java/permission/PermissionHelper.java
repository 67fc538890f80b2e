package permission;

import android.app.Activity;

public final class PermissionHelper {
	public static int checkSelfPermission(Activity activity,String permission){
		// TODO(Deposit screen and pay page)
		return -1;
	}

	public static void requestPermissions(Activity activity,String[] permissions,int requestCode){
		// TODO(Deposit screen and pay page)
	}
}
