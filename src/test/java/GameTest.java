import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.Career;
import app.GameCanvas;

/**
 * Starts the real FM MIDlet in MicroEmulator, headless, once per test JVM, and drives it through
 * the device keys as a player does.
 */
public abstract class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static FM midlet;
	static GameCanvas canvas;

	@BeforeClass
	public static void startGame() throws Exception {
		if (midlet != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "FM" });
		long end = System.currentTimeMillis() + 30000;
		while (canvas == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			if (MIDletBridge.getCurrentMIDlet() instanceof FM) {
				midlet = (FM) MIDletBridge.getCurrentMIDlet();
				canvas = (GameCanvas) field(midlet, "canvas");
			}
		}
		// Keys and paints reach only the canvas that the phone shows.
		while (Display.getDisplay(midlet).getCurrent() != canvas) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the phone does not show the game's canvas");
			}
			Thread.sleep(50);
		}
		waitFor(MainMenuScreen.class);
	}

	static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * The screen the canvas shows now.
	 */
	static Object screen() {
		return field(canvas, "screen");
	}

	/**
	 * Paints the shown screen into an image and fails on the error the canvas would show.
	 */
	static void render() {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		Object error = field(canvas, "errorMessage");
		if (error != null) {
			throw new AssertionError("the game shows an error: " + error);
		}
	}

	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i]);
			canvas.keyReleased(keys[i]);
			render();
		}
	}

	static void repeat(int key, int n) {
		for (int i = 0; i < n; i++) {
			press(key);
		}
	}

	static <T> T waitFor(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (!type.isInstance(screen())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + type.getName() + ", shown: " + screen());
			}
			render();
			Thread.sleep(20);
		}
		render();
		return type.cast(screen());
	}

	/**
	 * From the main menu, starts a campaign with the default names and closes the welcome letter.
	 */
	static GameMenuScreen newCampaign() throws InterruptedException {
		MainMenuScreen menu = waitFor(MainMenuScreen.class);
		while (menu.selectedIndex > 0) {
			press(UP);
		}
		press(RIGHT);
		waitFor(NameEntryScreen.class);
		press(RIGHT);
		GameMenuScreen game = waitFor(GameMenuScreen.class);
		press(RIGHT);
		return game;
	}

	/**
	 * Waits for the match screen and for its full time.
	 */
	static MatchScreen playToFullTime() throws InterruptedException {
		MatchScreen match = waitFor(MatchScreen.class);
		for (int i = 0; i < 1200 && !match.fullTime; i++) {
			Thread.sleep(50);
		}
		return match;
	}

	static Career career(GameMenuScreen game) {
		return game.leagueScreen.career;
	}
}
