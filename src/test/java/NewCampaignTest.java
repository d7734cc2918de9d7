import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Career;
import app.GameContext;
import app.GameScreen;
import app.Team;
import app.TextMetrics;

/**
 * Start New Campaign: name entry (and app.TextField's rules), the loading stages and the game menu.
 */
public class NewCampaignTest extends GameTest {

	private static NameEntryScreen open() throws InterruptedException {
		if (screen() instanceof NameEntryScreen) {
			// A failed test left it here.
			canvas.setScreen((GameScreen) field(screen(), "returnScreen"));
		}
		MainMenuScreen menu = waitFor(MainMenuScreen.class);
		while (menu.selectedIndex > 0) {
			press(UP);
		}
		press(RIGHT);
		return waitFor(NameEntryScreen.class);
	}

	private static String text(NameEntryScreen s, int i) {
		return s.fields[i].getText();
	}

	/**
	 * Defaults, a new team name and colour, the three loading stages, the welcome letter, $100K in
	 * Finance, and the exit warning's Cancel and "Exit game".
	 */
	@Test
	public void goodPathToGameMenuAndExit() throws Exception {
		NameEntryScreen s = open();
		assertEquals("John Smith|Camberley Town|Camberley", text(s, 0) + "|" + text(s, 1) + "|" + text(s, 2));
		assertEquals(4, field(s, "focusIndex"));
		press(UP, RIGHT, RIGHT, LEFT);
		assertEquals(4, s.colourIndex);
		press(UP, UP, LEFT, LEFT, LEFT, LEFT, LEFT);
		assertEquals("Camberle", text(s, 2));
		press('0', '8');
		assertEquals("Camb T", text(s, 2));
		press(DOWN, DOWN, DOWN, RIGHT);
		LoadingScreen load = s.nextScreen;
		GameMenuScreen game = waitFor(GameMenuScreen.class);
		assertEquals(3, load.progressTotal);
		assertEquals(3, field(load, "progressDone"));

		Career c = career(game);
		assertEquals("John Smith|Camberley T|Camb T", c.managerName + "|" + c.userTeam.name + "|" + c.userTeam.abbreviation);
		assertEquals(Team.stripColours[4], c.userTeam.colour);
		assertEquals("Welcome", game.messageTitle);
		assertTrue(game.messageBody.startsWith("Dear John Smith,"));
		assertTrue(game.messageBody.indexOf("manager of Camberley T.") > 0);
		press(RIGHT);
		assertNull(game.messageBody);
		press(DOWN, DOWN, RIGHT);
		assertSame(game.financeScreen, screen());
		assertEquals(100000, c.balance);
		press(LEFT);

		// Back asks first; Cancel is preselected and stays.
		press(LEFT);
		assertTrue(game.exitConfirm);
		press(RIGHT);
		assertSame(game, screen());
		assertTrue(!game.exitConfirm);
		press(LEFT, UP, RIGHT);
		waitFor(MainMenuScreen.class);
	}

	/**
	 * Submitting with empty fields names the first one and focuses it; typing then follows the
	 * TextField rules: multi-tap cycling, the shown letter, time-out and RIGHT confirming, space,
	 * delete, and refusing a letter past the width.
	 */
	@Test
	public void emptyFieldAndTextFieldRules() throws Exception {
		NameEntryScreen s = open();
		press(UP, UP, UP);
		for (int i = 0; i < 14; i++) {
			press(LEFT);
		}
		assertEquals("", text(s, 2));
		press(DOWN, DOWN, DOWN, RIGHT);
		assertSame(s, screen());
		assertEquals("team name", field(s, "errorMessage"));
		assertEquals(1, field(s, "focusIndex"));
		press(RIGHT);
		assertNull(field(s, "errorMessage"));

		press('2', '2', '2');
		assertEquals("C", text(s, 1));
		press('2');
		assertEquals("A", text(s, 1));
		Thread.sleep(1100);
		press('2', RIGHT, '2', '0', '8');
		assertEquals("Aaa T", text(s, 1));
		assertEquals("Aaa T", text(s, 2));
		press(LEFT, LEFT);
		assertEquals("Aaa", text(s, 1));

		// The abbreviation box is 58 px wide.
		press(DOWN);
		for (int i = 0; i < 20; i++) {
			press('9', RIGHT);
		}
		String t = text(s, 2);
		TextMetrics font = ((GameContext) field(s, "context")).bodyFont;
		assertTrue(t, t.startsWith("Aaaw") && font.stringWidth(t) <= 58 && font.stringWidth(t + "w") > 58);

		press(DOWN, DOWN, LEFT);
		waitFor(MainMenuScreen.class);
	}
}
