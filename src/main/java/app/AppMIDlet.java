package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows one GameCanvas that starts on the initial screen, and runs it while the MIDlet is
 * active.
 */
public class AppMIDlet extends MIDlet {
	private final GameScreen initialScreen;
	private GameCanvas canvas;

	public AppMIDlet(GameScreen initialScreen, int width, int height, int version) {
		this.initialScreen = initialScreen;
	}

	public void startApp() {
		if (canvas == null) {
			// The Display is taken before the canvas thread can ask for it too.
			Display display = Display.getDisplay(this);
			canvas = new GameCanvas(this, initialScreen);
			display.setCurrent(canvas);
		}
		canvas.resume();
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.pause();
		}
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stopAll();
		}
	}

	/**
	 * Called by the canvas once everything has stopped.
	 */
	final void quit() {
		notifyDestroyed();
	}
}
