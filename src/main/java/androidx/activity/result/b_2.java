package androidx.activity.result;

import java.util.ArrayList;

/**
 * The built-in formula library: g holds the lower-case names and h the formula texts at the same
 * positions.
 */
public final class b_2 {
	public final ArrayList<String> g = new ArrayList<>();
	public final ArrayList<String> h = new ArrayList<>();

	public b_2(int kind) {
		// Moving averages drawn over the K-line, which stays visible, in colours that show on a white or a black background
		g.add("ma");
		h.add("MA5:MA(CLOSE,5),COLORBLUE;\nMA10:MA(CLOSE,10),COLORMAGENTA;\nMA20:MA(CLOSE,20),COLORGRAY;");
	}
}
