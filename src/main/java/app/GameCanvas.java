/*
 * Hosts one current GameScreen at a time and routes key, command and paint events to it,
 * repainting when the screen reports a change. Screens post actions with a delay and repeat value;
 * these are kept in the actions Vector, suspended when their screen stops being current or the
 * canvas pauses, resumed when it returns, and delivered through dispatchAction() only to the
 * current screen. An exception from a screen sets errorMessage, after which keys and actions no
 * longer reach the screen and paint() draws an error page. Key, paint and action handling lock on
 * the canvas while the actions Vector has its own lock; the thread in run() waits for stopAll(),
 * then for every action to remove itself, before quitting the MIDlet.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CommandListener,
		Runnable {
	public int width;
	public int height;
	/**
	 * Either the offscreen image's Graphics or, with native double buffering, the Graphics passed
	 * to paint().
	 */
	private Graphics drawTarget;
	private String errorMessage;
	private GameScreen screen;
	private final AppMIDlet midlet;
	/**
	 * Starts true, so no action is dispatched until resume() runs.
	 */
	private boolean paused;
	private Image offscreen;
	private boolean stopped;
	private Vector actions;
	private boolean sized;
	private boolean doubleBuffered;
	/**
	 * Counts paints between garbage collections.
	 */
	int frameCount;

	GameCanvas(AppMIDlet midlet, GameScreen initialScreen) {
		this.midlet = midlet;
		screen = initialScreen;

		setCommandListener(this);
		addCommand(new Command("Back", Command.BACK, 1));
		try {
			setFullScreenMode(true);
		} catch (Exception ignored) {
		}
		frameCount = 0;

		errorMessage = null;
		paused = true;
		stopped = false;
		sized = false;
		actions = new Vector();

		doubleBuffered = isDoubleBuffered();

		// without native double buffering everything is drawn to an image first
		if (!doubleBuffered) {
			// Sized from the canvas at construction, while width and height are only read at the
			// first paint.
			offscreen = Image.createImage(getWidth(), getHeight());
			drawTarget = offscreen.getGraphics();
		}

		try {
			initialScreen.attach(this);

			// Resumes any actions already posted for the initial screen.
			resumeActions();
		} catch (Exception e) {
			showError(e);
		}

		new Thread(this).start();
	}

	public final void postAction(GameScreen target, int id,
			int delay) {
		// Same as the four-argument form with a repeat of 0.
		postAction(target, id, delay, 0);
	}

	public final void postAction(GameScreen target, int id,
			int delay, int repeat) {
		synchronized (actions) {
			actions.addElement(new PendingAction(this, target, id,
					delay, repeat));
		}
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		// Once an error is shown, any command shuts the canvas down, which lets run() quit the
		// MIDlet.
		if (errorMessage != null) {
			stopAll();
		} else {
			synchronized (this) {
				try {
					// Checked again under the lock, since another thread may have set it after the
					// first check.
					if (errorMessage == null)
						screen.back();
				} catch (Exception e) {
					showError(e);
				}

			}

			repaint();
		}
	}

	public final void stopAll() {
		stopped = true;

		synchronized (actions) {
			for (int i = 0; i < actions.size(); i++) {
				((PendingAction) actions.elementAt(i)).stop();
			}
		}

		synchronized (this) {
			// Wakes run(), which waits on this canvas until stopped is set.
			notify();
		}
	}

	public final int drawText(String text, TextMetrics font,
			int maxWidth, int x, int y, boolean leftAligned) {
		return drawLines(wrapText(text, font, maxWidth), font,
				maxWidth, x, y, leftAligned);
	}

	public final int drawLines(Vector lines, TextMetrics font,
			int maxWidth, int x, int y, boolean leftAligned) {
		if (!leftAligned) {
			// Centred text: x moves to the middle of the box, and drawString is passed leftAligned
			// as false.
			x += maxWidth / 2;
		}

		for (int i = 0; i < lines.size(); i++) {
			font.drawString(drawTarget, (String) lines.elementAt(i),
					x, y + i * font.getHeight(), leftAligned);
		}

		// Height used: 3 lines in a font 10 pixels high return 30.
		return lines.size() * font.getHeight();
	}

	// splits at line breaks, then fills each line word by word up to maxWidth
	public static Vector wrapText(String text, TextMetrics font,
			int maxWidth) {
		Vector lines = new Vector();

		while (text.length() > 0) {
			int newline;
			String paragraph;

			// Each line break ends a paragraph; a trailing break adds no extra line, while two
			// breaks in a row give an empty line.
			if ((newline = text.indexOf("\n")) >= 0) {

				paragraph = text.substring(0, newline);
				text = text.substring(newline + 1);
			}
			else {
				paragraph = text;
				text = "";
			}

			String line = "";
			int start = 0;
			int space;

			do {

				// A space at the scan start is skipped by advancing start; otherwise the word is
				// the paragraph up to and including the next space, or the whole rest of it when
				// no space is left.
				if ((space = paragraph.indexOf(" ", start)) == start) {
					start++;
				} else {
					String word;
					if (space > 0) {

						word = paragraph.substring(0, space + 1);

						paragraph = paragraph.substring(space + 1);
					} else {

						word = paragraph;
					}

					// With maxWidth 50 and "ab cd " at 40 pixels, adding "ef" makes 55, so "ab cd
					// " is stored and "ef" starts the next line; trailing spaces stay in stored
					// lines.
					if (font.stringWidth(line + word) > maxWidth) {

						lines.addElement(line);

						line = "";
					}

					line = line + word;
				}
			} while (space >= 0);
			// Stores the last, partly filled line of each paragraph.
			lines.addElement(line);
		}

		return lines;
	}

	public final void showError(Exception e) {
		suspendActions();
		repaint();

		if (e != null) {
			// paint() draws fixed text, not this message; a non-null value is what stops keys,
			// commands and actions reaching the screen.
			errorMessage = ("An error occured: " + e.getMessage());
			e.printStackTrace();
		} else {
			errorMessage = "An error occured";
		}
	}

	public final void hideNotify() {
		midlet.pauseApp();
	}

	public final synchronized void keyPressed(int keyCode) {

		// Repaints only when the screen reports that the key changed something.
		keyCode = mapKey(keyCode);

		if (stopped)
			return;
		try {
			if ((errorMessage == null) && (screen.onKeyPressed(keyCode))) {

				repaint();
			}
		} catch (Exception e) {

			showError(e);
		}
	}

	public final synchronized void keyReleased(int keyCode) {
		keyCode = mapKey(keyCode);

		try {
			if ((errorMessage == null) && (screen.onKeyReleased())) {

				repaint();
			}
		} catch (Exception e) {

			showError(e);
		}
	}

	// maps game actions of non-digit keys to the internal key codes
	private int mapKey(int keyCode) {
		// Digit keys '0' to '9' keep their codes; other keys become one of five internal codes by
		// game action, and any key with no such game action keeps its code, as does a code for
		// which getGameAction throws.
		try {
			if ((keyCode < 48) || (keyCode > 57))

				switch (getGameAction(keyCode)) {
				case UP:

					keyCode = -84;
					break;

				case DOWN:

					keyCode = -81;
					break;

				case LEFT:

					keyCode = -80;
					break;

				case RIGHT:

					keyCode = -83;
					break;

				case FIRE:

					keyCode = -82;
				}
		} catch (Exception ignored) {
		}

		return keyCode;
	}

	public final synchronized void paint(Graphics graphics) {

		if (doubleBuffered)
			drawTarget = graphics;
		else {

			drawTarget.setClip(0, 0, width, height);
		}

		// Width and height are taken only after full-screen mode is on, at the first paint.
		if (!sized) {
			setFullScreenMode(true);

			sized = true;

			width = getWidth();
			height = getHeight();
		}

		// The post-increment reaches 100 on the 101st paint, so System.gc() runs once every 101
		// paints.
		if (frameCount++ == 100) {

			System.gc();

			frameCount = 0;
		}

		graphics.setClip(0, 0, getWidth(), getHeight());

		if (errorMessage == null) {
			try {
				screen.render(drawTarget);
			} catch (Exception e) {
				showError(e);
				// With errorMessage now set, this second call draws the error page instead.
				paint(graphics);
			}
		} else {
			drawTarget.setColor(0);
			drawTarget.fillRect(0, 0, width, height);
			drawTarget.setColor(0xFFFFFF);
			drawTarget.drawString("An error occured.", 4, 20, Graphics.TOP | Graphics.LEFT);
			drawTarget.drawString("Press a soft key to exit.", 4, 30, Graphics.TOP | Graphics.LEFT);
		}

		// Without native double buffering the frame is built off screen and copied in one step.
		if (!doubleBuffered)
			graphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	final void pause() {
		paused = true;

		suspendActions();

		try {
			screen.onPause();
		} catch (Exception e) {
			showError(e);
		}
	}

	private void suspendActions() {
		PendingAction action = null;

		// The lock is held only to fetch each element, and the index is checked again inside it
		// because the Vector can shrink in between; suspend() runs outside the lock.
		for (int i = 0; i < actions.size();) {

			synchronized (actions) {

				action = i < actions.size() ? (PendingAction) actions
						.elementAt(i++) : null;
			}

			// Only actions of the current screen are touched.
			if ((action != null) && (action.screen == screen)) {

				action.suspend();
			}
		}
	}

	public final void setScreen(GameScreen nextScreen) {
		// The old screen's actions are suspended before the swap and the new screen's resumed
		// after onShow(), so an action posted for a screen is held while another screen is
		// current.
		suspendActions();
		screen = nextScreen;

		try {
			screen.onShow();
		} catch (Exception e) {

			showError(e);
		}

		resumeActions();
		repaint();
	}

	public final void showNotify() {
		midlet.startApp();
	}

	final synchronized void dispatchAction(GameScreen target, int id) {
		// Dropped when paused or when the target is no longer the current screen.
		if ((!paused) && (target == screen))
			try {
				if ((errorMessage == null) && (screen.onAction(id)))
					repaint();
			} catch (Exception e) {
				showError(e);
			}
	}

	final void removeAction(PendingAction action) {
		synchronized (actions) {

			actions.removeElement(action);
		}

		// Wakes run(), which during shutdown waits for the actions Vector to empty.
		synchronized (this) {
			notify();
		}
	}

	final void resume() {
		resumeActions();

		paused = false;
		repaint();
	}

	private void resumeActions() {
		PendingAction action = null;

		for (int i = 0; i < actions.size();) {

			synchronized (actions) {

				action = i < actions.size() ? (PendingAction) actions
						.elementAt(i++) : null;
			}

			if ((action != null) && (action.screen == screen))
				action.resume();
		}
	}

	public final void run() {
		Display.getDisplay(midlet);
		try {
			synchronized (this) {
				while (!stopped)
					wait();
			}
		} catch (InterruptedException e) {
			// An interrupt is shown as an error, and shutdown goes on anyway.
			showError(null);
		}

		stopAll();
		// wait until every pending action has removed itself
		try {
			synchronized (this) {
				while (!actions.isEmpty()) {
					wait();
				}
			}
		} catch (InterruptedException ignored) {
		}

		midlet.quit();
	}
}
