package app;

import javax.microedition.lcdui.Graphics;

/**
 * A page of wrapped text that scrolls with up and down; back or select returns to the screen it
 * was given. centred draws each line centred, otherwise the text is left-aligned.
 */
public final class TextScreen extends Screen {
	private final GameScreen returnScreen;
	private final boolean centred;
	private String text;
	private int scroll;
	private int textHeight;

	public TextScreen(GameCanvas canvas, GameContext context, GameScreen returnScreen,
			String title, String text, boolean centred) {
		super(canvas, context, title, "Back", null, false, 0, null);
		this.returnScreen = returnScreen;
		this.text = text;
		this.centred = centred;
	}

	public final void setMessage(String text) {
		this.text = text;
		scroll = 0;
	}

	public final void onShow() {
		repaint = true;
		scroll = 0;
	}

	public final void goBack() {
		canvas.setScreen(returnScreen);
	}

	public final boolean handleKey(int key) {
		int step = context.bodyFont.getHeight();
		switch (key) {
		case -84:
			scroll = Math.max(scroll - step, 0);
			break;
		case -81:
			if (scroll + contentHeight() < textHeight) {
				scroll += step;
			}
			break;
		case -80:
		case -83:
			back();
			break;
		}
		return true;
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, canvas.width, contentHeight());
		textHeight = canvas.drawText(text, context.bodyFont, canvas.width - 2 * context.margin,
				context.margin, -scroll, !centred);
		setSoftKeyState(scroll > 0, scroll + contentHeight() < textHeight);
	}
}
