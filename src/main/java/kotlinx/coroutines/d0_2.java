package kotlinx.coroutines;

import java.io.File;

public final class d0_2 {
	public static File t;
	public static File u;
	public static String v;
}
