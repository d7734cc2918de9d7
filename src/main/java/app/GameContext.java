/*
 * Holds the shared text styles and images, all built once in the constructor, and splits
 * separator-ended text for callers. Four of the five text styles share one small plain
 * proportional font and differ only in colour; the header style uses the bold face. Each image is
 * read from a resource, and a missing one makes the constructor throw IOException.
 */
package app;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The fonts, images and layout values shared by every screen.
 */
public final class GameContext {
	public final TextMetrics bodyFont;
	public final TextMetrics headerFont;
	/**
	 * Dark text on the yellow selection bar.
	 */
	public final TextMetrics selectedFont;
	public final TextMetrics highlightFont;
	public final TextMetrics disabledFont;
	public final Image logo;
	public final Image arrowImage;
	public final Image markerImage;
	public final Image statusImage;
	public final Image skillBarImage;
	public final Image skillTickImage;
	public final Image fitBarImage;
	public final Image crest;
	public final int margin = 4;

	public GameContext(GameCanvas canvas, Image logo) throws IOException {
		Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.logo = logo;
		bodyFont = new TextMetrics(plain, 0xFFFFFF);
		headerFont = new TextMetrics(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFFFF);
		selectedFont = new TextMetrics(plain, 0x000000);
		highlightFont = new TextMetrics(plain, 0xFFCC00);
		disabledFont = new TextMetrics(plain, 0x888888);
		// The images are loaded in sequence, so a failure here leaves the context unbuilt.
		arrowImage = Image.createImage("/arrows.png");
		markerImage = Image.createImage("/marker.png");
		statusImage = Image.createImage("/status.png");
		skillBarImage = Image.createImage("/skillbar.png");
		skillTickImage = Image.createImage("/skilltick.png");
		fitBarImage = Image.createImage("/fitbar.png");
		crest = Image.createImage("/crest.png");
	}

	/**
	 * Splits text into count items, each ended by '\u00ac'.
	 */
	public static String[] split(String text, int count) {
		String[] items = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			// Text must hold at least count separators, or indexOf gives -1 and substring throws;
			// split("a¬bc¬x", 2) gives {"a", "bc"}, and the trailing "x" is ignored.
			int end = text.indexOf('\u00ac', start);
			items[i] = text.substring(start, end);
			start = end + 1;
		}
		return items;
	}
}
