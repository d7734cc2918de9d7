package app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen with a title bar, a content area and a bottom bar holding the soft key labels and the
 * direction arrows. paint draws the content with y = 0 at the top of the content area. Key 9
 * opens the help pop-up where helpMessage is set; any key closes it again.
 */
public abstract class Screen implements GameScreen {
	/**
	 * Heights of the title bar and the bottom bar.
	 */
	private static final int TITLE_HEIGHT = 16, BAR_HEIGHT = 14;
	private static final int ACTIVE = 0xFFCC00, INACTIVE = 0x888888;

	public GameCanvas canvas;
	public GameContext context;
	public String title;
	public String helpMessage;
	public boolean helpShown;
	/**
	 * While set, render clears the screen and draws the title bar and backdrop before paint.
	 */
	public boolean repaint;
	private String leftLabel;
	private String rightLabel;
	private boolean upActive;
	private boolean downActive;
	private final boolean showLogo;

	public Screen(GameCanvas canvas, GameContext context, String title,
			String leftLabel, String rightLabel, boolean showLogo, int unused,
			String help) {
		this.canvas = canvas;
		this.context = context;
		this.title = title;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		this.showLogo = showLogo;
		helpMessage = help;
		repaint = true;
	}

	public abstract boolean handleKey(int key);

	public abstract void paint(Graphics g);

	public void attach(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Closes an open help pop-up, otherwise goes back.
	 */
	public final void back() {
		if (helpShown) {
			helpShown = false;
			repaint = true;
		} else {
			goBack();
		}
	}

	public void goBack() {
	}

	public void onShow() {
		repaint = true;
	}

	public void onPause() {
		repaint = true;
	}

	public boolean onAction(int id) {
		return false;
	}

	public final boolean onKeyPressed(int key) {
		repaint = true;
		if (helpShown) {
			helpShown = false;
			return true;
		}
		if (key == 57 && helpMessage != null) {
			helpShown = true;
			return true;
		}
		return handleKey(key);
	}

	public final boolean onKeyReleased() {
		return false;
	}

	public final void setSoftKeys(String left, String right, boolean up, boolean down) {
		leftLabel = left;
		rightLabel = right;
		setSoftKeyState(up, down);
	}

	public final void setSoftKeyState(boolean up, boolean down) {
		upActive = up;
		downActive = down;
	}

	/**
	 * The height of the content area.
	 */
	public final int contentHeight() {
		return canvas.height - TITLE_HEIGHT - BAR_HEIGHT;
	}

	public final void render(Graphics g) {
		int width = canvas.width;
		int height = canvas.height;
		g.setClip(0, 0, width, height);
		if (repaint) {
			g.setColor(0x000A1E);
			g.fillRect(0, 0, width, height);
			if (showLogo && context.logo != null) {
				g.drawImage(context.logo, width / 2, TITLE_HEIGHT + contentHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}
			g.setColor(0x01347B);
			g.fillRect(0, 0, width, TITLE_HEIGHT - 2);
			if (title != null) {
				context.headerFont.drawString(g, title, width / 2, 1, false);
			}
		}
		g.translate(0, TITLE_HEIGHT);
		paint(g);
		g.setClip(0, 0, width, contentHeight());
		if (helpShown) {
			drawDialog(g, "Help", helpMessage, ACTIVE);
		}
		g.translate(0, -TITLE_HEIGHT);
		g.setClip(0, 0, width, height);

		int top = height - BAR_HEIGHT;
		g.setColor(0x01347B);
		g.fillRect(0, top, width, BAR_HEIGHT);
		int middle = top + BAR_HEIGHT / 2;
		drawArrow(g, 2, middle, -1, 0, leftLabel != null);
		drawArrow(g, width - 3, middle, 1, 0, rightLabel != null);
		drawArrow(g, width / 2 - 6, middle, 0, -1, upActive);
		drawArrow(g, width / 2 + 6, middle, 0, 1, downActive);
		if (leftLabel != null) {
			context.bodyFont.drawString(g, leftLabel, 9, top + 1, -1);
		}
		if (rightLabel != null) {
			context.bodyFont.drawString(g, rightLabel, width - 9, top + 1, 1);
		}
	}

	/**
	 * A small triangle with its point at (x, y) facing (dx, dy).
	 */
	private static void drawArrow(Graphics g, int x, int y, int dx, int dy, boolean active) {
		g.setColor(active ? ACTIVE : INACTIVE);
		g.fillTriangle(x, y, x - dx * 4 - dy * 4, y - dy * 4 - dx * 4, x - dx * 4 + dy * 4, y - dy * 4 + dx * 4);
	}

	public final void drawItem(Graphics g, String text, int y, boolean selected) {
		drawItem(g, text, y, selected, false);
	}

	/**
	 * A 168-px menu item, filled yellow when selected and drawn grey when disabled.
	 */
	public final void drawItem(Graphics g, String text, int y, boolean selected,
			boolean disabled) {
		int left = canvas.width / 2 - 84;
		g.setColor(selected ? ACTIVE : 0x01347B);
		g.fillRect(left, y, 168, 18);
		(disabled ? context.disabledFont : selected ? context.selectedFont : context.bodyFont)
				.drawString(g, text, canvas.width / 2, y + (18 - context.bodyFont.getHeight()) / 2, false);
	}

	/**
	 * A label with a value between left and right arrows; the arrows are active while the row
	 * is selected and the value is not at that end.
	 */
	public final void drawRow(Graphics g, int y, boolean selected, String label,
			String value, int valueX, boolean atMin, boolean atMax, int halfWidth) {
		if (selected) {
			g.setColor(ACTIVE);
			g.drawRect(0, y, canvas.width - 1, 12);
		}
		context.bodyFont.drawString(g, label, canvas.width / 2 - 84, y + 1, true);
		(selected ? context.highlightFont : context.bodyFont).drawString(g, value, valueX, y + 1, false);
		if (selected) {
			drawArrow(g, valueX - halfWidth - 4, y + 6, -1, 0, !atMin);
			drawArrow(g, valueX + halfWidth + 4, y + 6, 1, 0, !atMax);
		}
	}

	public final void drawDialog(Graphics g, String title, String text, int colour) {
		drawDialog(g, title, text, colour, null, 0);
	}

	/**
	 * A box in the middle of the content area with a coloured title, wrapped text and, when
	 * choices are given, one line per choice with the selected one highlighted.
	 */
	public final void drawDialog(Graphics g, String title, String text, int colour,
			String[] choices, int selectedChoice) {
		TextMetrics font = context.bodyFont;
		int lineHeight = font.getHeight();
		int width = canvas.width - 16;
		Vector lines = GameCanvas.wrapText(text, font, width - 8);
		int choiceCount = choices == null ? 0 : choices.length;
		int height = Math.min((lines.size() + 1 + choiceCount) * lineHeight + 10, contentHeight());
		int top = (contentHeight() - height) / 2;
		g.setClip(0, 0, canvas.width, contentHeight());
		g.setColor(0x000A1E);
		g.fillRect(8, top, width, height);
		g.setColor(colour);
		g.drawRect(8, top, width - 1, height - 1);
		g.fillRect(8, top, width, lineHeight + 2);
		context.selectedFont.drawString(g, title, canvas.width / 2, top + 1, false);
		canvas.drawLines(lines, font, width - 8, 12, top + lineHeight + 4, true);
		for (int i = 0; i < choiceCount; i++) {
			int y = top + height - (choiceCount - i) * lineHeight - 3;
			if (i == selectedChoice) {
				g.setColor(ACTIVE);
				g.fillRect(12, y, width - 8, lineHeight);
			}
			(i == selectedChoice ? context.selectedFont : context.highlightFont)
					.drawString(g, choices[i], canvas.width / 2, y, false);
		}
	}
}
