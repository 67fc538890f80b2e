package androidx.fragment.app;

// Holds one value that a called method may replace
public class o_2 {
	public Object c;

	public o_2(Object c) {
		this.c = c;
	}
}
