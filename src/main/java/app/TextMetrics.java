package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font with its colour. y is always the top of the text.
 */
public final class TextMetrics {
	private final Font font;
	private final int colour;

	TextMetrics(Font font, int colour) {
		this.font = font;
		this.colour = colour;
	}

	/**
	 * Draws left-aligned at x, or centred on x.
	 */
	public final void drawString(Graphics g, String s, int x, int y,
			boolean leftAligned) {
		drawString(g, s, x, y, leftAligned ? -1 : 0);
	}

	/**
	 * align 1 ends the text at x, -1 starts it at x and 0 centres it on x.
	 */
	public final void drawString(Graphics g, String s, int x, int y, int align) {
		g.setFont(font);
		g.setColor(colour);
		g.drawString(s, x, y, Graphics.TOP
				| (align > 0 ? Graphics.RIGHT : align < 0 ? Graphics.LEFT : Graphics.HCENTER));
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final int stringWidth(String s) {
		return font.stringWidth(s);
	}
}
