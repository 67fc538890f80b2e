package permission;

import android.app.Activity;

public final class PermissionRationale {
	public static boolean shouldShow(Activity activity,String permission){
		// TODO(Deposit screen and pay page)
		return false;
	}
}
