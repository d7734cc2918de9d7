import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Career;
import app.Player;
import app.Team;

/**
 * Commercials: the five cheat codes, typed with multi-tap keys, their effects and once-a-season use.
 */
public class CommercialsTest extends GameTest {

	private static GameMenuScreen game() throws InterruptedException {
		if (screen() instanceof CommercialsScreen) {
			// A failed test left it here.
			CommercialsScreen s = (CommercialsScreen) screen();
			s.goBack();
			canvas.setScreen(s.returnScreen);
		}
		return screen() instanceof GameMenuScreen ? (GameMenuScreen) screen() : newCampaign();
	}

	/**
	 * From the game menu opens commercial {@code item}, types {@code keys} ('R' is RIGHT) and
	 * presses Enter Code.
	 */
	private static CommercialsScreen enter(int item, String keys) {
		press(UP, UP, UP, UP, UP, DOWN, DOWN, DOWN, DOWN, RIGHT);
		CommercialsScreen s = (CommercialsScreen) screen();
		press(UP, UP, UP, UP);
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(RIGHT);
		for (char k : keys.toCharArray()) {
			press(k == 'R' ? RIGHT : k);
		}
		press(DOWN, RIGHT);
		return s;
	}

	/**
	 * A wrong code says Invalid Code and changes nothing; ARHFK is accepted and pays $150K; the
	 * used commercial then says it is already used.
	 */
	@Test
	public void rightCodeWrongCodeAndReuse() throws Exception {
		Career c = career(game());
		int balance = c.balance;
		CommercialsScreen s = enter(0, "2");
		assertEquals("Sponsor", s.title);
		assertEquals(1, s.codeStatus);
		assertFalse(c.commercialUsed[0]);
		press(RIGHT);
		assertTrue(s.inList);
		press(RIGHT, '2', '7', '7', '7', '4', '4', '3', '3', '3', '5', '5');
		assertEquals("ARHFK", s.codeInput.getText());
		press(DOWN, RIGHT);
		assertEquals(2, s.codeStatus);
		assertEquals(balance + 150000, c.balance);
		assertTrue(c.commercialUsed[0]);
		press(RIGHT, RIGHT);
		assertTrue(s.inList && s.alreadyUsed);
		press(LEFT);
		assertFalse(s.alreadyUsed);
		press(LEFT);
		assertTrue(screen() instanceof GameMenuScreen);
	}

	private static int hundreds(Career c) {
		int n = 0;
		for (Object p : c.userTeam.players) {
			n += ((Player) p).rating == 100 ? 1 : 0;
		}
		return n;
	}

	/**
	 * The other four codes (a same-key letter confirmed with RIGHT) and their effects; a new
	 * season frees them.
	 */
	@Test
	public void otherCodesTakeEffectAndANewSeasonFreesThem() throws Exception {
		GameMenuScreen game = game();
		Career c = career(game);
		int balance = c.balance;
		assertEquals(2, enter(1, "879884").codeStatus);
		press(RIGHT, LEFT);
		assertTrue(c.commercialUsed[1]);
		assertEquals(2, enter(2, "22255533555R55").codeStatus);
		press(RIGHT, LEFT);
		assertTrue(c.matchFixed);
		assertEquals(0, hundreds(c));
		assertEquals(2, enter(3, "5558R836").codeStatus);
		press(RIGHT, LEFT);
		assertEquals(1, hundreds(c));
		assertEquals(2, enter(4, "77688873").codeStatus);
		press(RIGHT, LEFT);
		assertEquals(balance + 300000, c.balance);
		// TPWUG: a home gate in division 3 starts from 8000 + 6000.
		MatchOutcomeScreen out = game.fixturesScreen.squadScreen.matchScreen.outcome;
		out.start(c, new Team[] { c.userTeam, c.teams[0] }, new int[2]);
		assertEquals(14000, out.baseAmount);

		// End the season at the top of the table.
		c.userTeam.stats[4] = 99;
		synchronized (canvas) {
			game.leagueScreen.begin(game.fixturesScreen);
			canvas.setScreen(game.leagueScreen);
		}
		press(RIGHT, RIGHT);
		assertSame(game, screen());
		for (boolean used : c.commercialUsed) {
			assertFalse(used);
		}
		assertEquals(2, enter(1, "879884").codeStatus);
		press(RIGHT, LEFT);
	}
}
