/*
 * Static pass-throughs to AndroidX for checking and requesting runtime permissions; request
 * results come back to the activity's onRequestPermissionsResult under requestCode.
 */
package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionHelper {
	public static int checkSelfPermission(Activity activity,String permission){
		return ContextCompat.checkSelfPermission(activity,permission);
	}

	public static void requestPermissions(Activity activity,String[] permissions,int requestCode){
		ActivityCompat.requestPermissions(activity,permissions,requestCode);
	}
}
