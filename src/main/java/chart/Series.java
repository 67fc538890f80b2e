package chart;

import java.util.Arrays;

/**
 * One named series of values, one per bar. data has a fixed room of 20000 bars and starts filled
 * with noValue (Double.MIN_VALUE), so bars nobody writes count as absent. count is the number of
 * bars in use.
 */
public final class Series {
	public String name;
	public double[] data = new double[20000];
	public int count;

	public Series(String name) {
		this.name = name;
		Arrays.fill(data, Double.MIN_VALUE);
	}
}
