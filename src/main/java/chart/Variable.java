package chart;

// One INPUT parameter of a formula
public final class Variable {
	public int value;
}
