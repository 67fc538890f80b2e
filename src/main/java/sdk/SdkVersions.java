package sdk;

public final class SdkVersions {
	public static boolean supportsPostNotifications(){
		// TODO(Deposit screen and pay page)
		return false;
	}
}
