package chart;

// Style of the time-axis marks
public enum MarkType {
	MarkA
}
