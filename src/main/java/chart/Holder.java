package chart;

// Holds one value that a called method may replace
public class Holder<T> {
	public T value;

	public Holder(T value) {
		this.value = value;
	}
}
