package app;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown on the GameCanvas. The boolean results tell the canvas to repaint.
 */
public interface GameScreen {
	/**
	 * Called once for the first screen, when the canvas is created.
	 */
	void attach(GameCanvas canvas) throws IOException;

	/**
	 * The Back command, or the left key where a screen treats it so.
	 */
	void back();

	boolean onKeyPressed(int key);

	boolean onKeyReleased();

	void render(Graphics g);

	/**
	 * Called when the application is paused while this screen is shown.
	 */
	void onPause();

	/**
	 * Called each time the screen becomes the shown one.
	 */
	void onShow();

	/**
	 * A timed action posted for this screen has fired.
	 */
	boolean onAction(int id);
}
