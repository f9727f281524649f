package us.r0k.sihwheel;

import java.awt.Color;

/**
 * A table cell value: its text, shown on its own background color. Either may be null.
 */
class ColorBGText {

	String text;
	Color color;

	ColorBGText(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	// The table's copy takes each cell's toString(), so Ctrl+C gets the text.
	@Override
	public String toString() {
		return (text == null) ? "" : text;
	}
}
