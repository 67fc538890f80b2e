package sdk;

import android.os.Build;

public final class SdkVersions {
	// POST_NOTIFICATIONS 权限从 Android 13 (API 33) 开始
	public static boolean supportsPostNotifications(){
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU;
	}
}
