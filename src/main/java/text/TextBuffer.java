package text;

import java.util.ArrayList;

/**
 * A list of text lines. setText splits on "\r\n" or "\n" without keeping the terminators, and
 * toString joins the lines with "\n", so setText(toString()) gives the same lines back.
 */
public class TextBuffer {
	public ArrayList<String> lines = new ArrayList<>();

	public void setText(String text) {
		lines.clear();
		for (String line : text.split("\r?\n", -1)) {
			lines.add(line);
		}
	}

	public void clear() {
		lines.clear();
	}

	public int count() {
		return lines.size();
	}

	public String get(int index) {
		return lines.get(index);
	}

	public void add(String line) {
		lines.add(line);
	}

	@Override
	public String toString() {
		return String.join("\n", lines);
	}
}
