/*
 * Asks AndroidX whether the activity should explain a permission before requesting it again.
 */
package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionRationale {
	public static boolean shouldShow(Activity activity,String permission){
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,permission);
	}
}
