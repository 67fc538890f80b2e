package chart;

import java.util.ArrayList;

import text.TextBuffer;

/**
 * One formula layer: its source and compiled code, and what running the code produced (derived
 * series, draw commands, constants and INPUT parameters). params[k] > 0 overrides the default of
 * the k-th INPUT.
 */
public final class Layer {
	public ArrayList<Series> series = new ArrayList<>();
	public TextBuffer drawLines = new TextBuffer();
	public TextBuffer values = new TextBuffer();
	public ArrayList<Variable> inputs = new ArrayList<>();
	public int[] params = new int[32];
	public TextBuffer source = new TextBuffer();
	public TextBuffer code = new TextBuffer();
}
