package chart;

import java.util.ArrayList;

/**
 * The built-in formula library: names holds the lower-case names and texts the formula texts at
 * the same positions.
 */
public final class FormulaLibrary {
	public final ArrayList<String> names = new ArrayList<>();
	public final ArrayList<String> texts = new ArrayList<>();

	public FormulaLibrary(int kind) {
		// Moving averages drawn over the K-line, which stays visible, in colours that show on a white or a black background
		names.add("ma");
		texts.add("MA5:MA(CLOSE,5),COLORBLUE;\nMA10:MA(CLOSE,10),COLORMAGENTA;\nMA20:MA(CLOSE,20),COLORGRAY;");
	}
}
