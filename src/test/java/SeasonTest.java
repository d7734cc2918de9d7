import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Career;
import app.Team;
import app.TextScreen;

/**
 * The league table from the game menu and the end of the season after week 18: prizes,
 * promotion, staying up, relegation, the championship and game over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest extends GameTest {

	static GameMenuScreen game;

	/**
	 * League shows the user's division and Back returns; winning the bottom division pays the
	 * prize, promotes the club and starts a new season with cleared tables, a new schedule and
	 * unused commercials.
	 */
	@Test
	public void a_leagueTableAndPromotion() throws Exception {
		game = newCampaign();
		Career c = career(game);
		LeagueTableScreen table = game.leagueScreen;
		press(DOWN, RIGHT);
		assertSame(table, screen());
		assertEquals("Ishmian League", table.title);
		assertSame(c.userTeam, c.divisions[3][table.playerPosition]);
		press(RIGHT);
		assertSame(table, screen());
		press(LEFT);
		assertSame(game, screen());

		for (int i = 0; i < 5; i++) {
			c.commercialUsed[i] = true;
		}
		int balance = c.balance;
		int ticket = c.ticketPrice;
		finish(3, 99);
		assertSame(game, screen());
		assertEquals(balance + 75000, c.balance);
		assertEquals(2, c.division);
		assertEquals(ticket + 2, c.ticketPrice);
		assertEquals(1, c.season);
		assertEquals(1, c.week);
		boolean inDivision = false;
		for (int i = 0; i < 10; i++) {
			inDivision |= c.divisions[2][i] == c.userTeam;
		}
		assertTrue(inDivision);
		for (Team t : c.teams) {
			for (int s : t.stats) {
				assertEquals(0, s);
			}
		}
		for (boolean used : c.commercialUsed) {
			assertFalse(used);
		}
		// The new fixtures are the new division's week 1, with the user's club in them.
		WeekFixturesScreen fixtures = game.fixturesScreen;
		assertEquals(1, fixtures.mode);
		Team[] pair = c.fixtures[fixtures.selectedRow];
		assertTrue(pair[0] == c.userTeam || pair[1] == c.userTeam);
		for (Team[] round : c.schedule) {
			for (Team t : round) {
				assertEquals(2, division(c, t));
			}
		}

		// League again is the plain table of the new division.
		press(DOWN, RIGHT);
		assertEquals("2nd Division", table.title);
		press(LEFT);
		assertSame(game, screen());
	}

	/**
	 * Mid-table stays put without a prize, the bottom two of a higher division go down, the
	 * division-0 winner gets the championship message, and the bottom of the lowest division
	 * ends the career at the main menu.
	 */
	@Test
	public void b_stayRelegationChampionAndGameOver() throws Exception {
		Career c = career(game);
		int balance = c.balance;
		int season = c.season;
		finish(2, 10);
		assertEquals(2, c.division);
		assertEquals(balance, c.balance);
		assertEquals(season + 1, c.season);
		assertSame(game, screen());

		int ticket = c.ticketPrice;
		finish(1, 0);
		assertEquals(2, c.division);
		assertEquals(2, division(c, c.userTeam));
		assertEquals(ticket - 2, c.ticketPrice);
		assertEquals(balance, c.balance);

		ticket = c.ticketPrice;
		finish(0, 99);
		assertEquals(balance + 500000, c.balance);
		assertEquals(0, c.division);
		assertEquals(ticket, c.ticketPrice);
		TextScreen message = game.leagueScreen.messageScreen;
		assertSame(message, screen());
		assertTrue(((String) field(message, "text")).indexOf("won the Championship") > 0);
		press(LEFT);
		assertSame(game, screen());

		finish(3, 0);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	private static int division(Career c, Team team) {
		for (int d = 0; d < 4; d++) {
			for (Team t : c.divisions[d]) {
				if (t == team) {
					return d;
				}
			}
		}
		return -1;
	}

	/**
	 * Moves the user's club into division d at week 18 with the given points (the others 1, 3,
	 * .., 19), opens Next Match, fills in the results as the results screen does, and presses
	 * Done, Results and OK.
	 */
	private static void finish(int d, int points) {
		Career c = career(game);
		Team[] from = c.divisions[c.division];
		for (int i = 0; i < 10; i++) {
			if (from[i] == c.userTeam) {
				from[i] = c.divisions[d][0];
				c.divisions[d][0] = c.userTeam;
			}
		}
		for (int i = 0; i < 10; i++) {
			c.divisions[d][i].stats[4] = 2 * i + 1;
		}
		c.userTeam.stats[4] = points;
		c.division = d;
		c.week = 18;
		c.rebuildFixtures();
		game.fixturesScreen.buildFixtures();
		press(UP, UP, RIGHT);
		assertSame(game.fixturesScreen, screen());
		game.fixturesScreen.showResults(new int[5][2]);
		press(RIGHT);
		LeagueTableScreen table = game.leagueScreen;
		assertSame(table, screen());
		assertEquals("Season Results", table.title);
		// The season's table is in points order, the user's row where its points put it.
		for (int i = 1; i < 10; i++) {
			assertTrue(c.divisions[d][i - 1].stats[4] >= c.divisions[d][i].stats[4]);
		}
		assertSame(c.userTeam, c.divisions[d][table.playerPosition]);
		assertEquals(0, table.stage);
		press(RIGHT);
		assertEquals(1, table.stage);
		press(RIGHT);
	}
}
