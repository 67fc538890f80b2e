package androidx.activity;

// String joining helpers
public final class i_2 {
	public static String f(String a, String b) {
		return a + b;
	}

	public static String g(String a, String b, String c) {
		return a + b + c;
	}

	public static String h(StringBuilder builder, int number, String tail) {
		return builder.append(number).append(tail).toString();
	}

	public static StringBuilder j(String a) {
		return new StringBuilder().append(a);
	}

	public static StringBuilder k(String a, String b) {
		return new StringBuilder().append(a).append(b);
	}

	public static String p(String a, String b) {
		return a + b;
	}
}
