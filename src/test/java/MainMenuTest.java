import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.TextScreen;

/**
 * The splash leads to the main menu, whose items, help pop-ups, text pages and Exit work.
 */
public class MainMenuTest extends GameTest {

	@Test
	public void mainMenuTextPagesHelpAndExit() throws Exception {
		MainMenuScreen menu = waitFor(MainMenuScreen.class);
		assertEquals(6, ((String[]) field(menu, "menuItems")).length);

		// The arrows grey out at the ends of the menu.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(5, menu.selectedIndex);
		assertFalse((Boolean) field(menu, "downActive"));
		press(UP, UP, UP, UP, UP, UP);
		assertEquals(0, menu.selectedIndex);
		assertFalse((Boolean) field(menu, "upActive"));
		assertTrue((Boolean) field(menu, "downActive"));

		// How to Play scrolls; back returns to the menu.
		press(DOWN, DOWN, RIGHT);
		TextScreen howTo = waitFor(TextScreen.class);
		assertSame(menu.howToPlayScreen, howTo);
		press(DOWN, DOWN);
		assertTrue((Integer) field(howTo, "scroll") > 0);
		press(LEFT);
		assertSame(menu, screen());

		// About shows the version lines.
		press(DOWN, DOWN, RIGHT);
		assertSame(menu.infoScreen, screen());
		assertTrue(((String) field(menu.infoScreen, "text")).indexOf("Version 1.04") >= 0);
		press(LEFT);

		// Key 9 opens the help pop-up and any key closes it; "Game Help" opens it too.
		press('9');
		assertTrue(menu.helpShown);
		press(DOWN);
		assertFalse(menu.helpShown);
		assertEquals(4, menu.selectedIndex);
		press(UP, RIGHT);
		assertTrue(menu.helpShown);
		press(LEFT);
		assertFalse(menu.helpShown);
		assertSame(menu, screen());

		// Exit stops the canvas and the MIDlet is destroyed.
		press(DOWN, DOWN, RIGHT);
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue((Boolean) field(canvas, "stopped"));
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
