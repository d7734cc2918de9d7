import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Career;
import app.Player;
import app.Team;

/**
 * A match week: fixtures, overview, team setup, the match, its outcome and the other results.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchWeekTest extends GameTest {

	/**
	 * A week through the keys: the five fixtures, the overview and comparison, a tactic change,
	 * the match with a pause and resume, the outcome's money, the results and the next week's table.
	 */
	@Test
	public void a_playWeek() throws Exception {
		GameMenuScreen menu = newCampaign();
		Career c = career(menu);
		Team u = c.userTeam;
		press(RIGHT);
		WeekFixturesScreen f = waitFor(WeekFixturesScreen.class);
		assertEquals(5, f.rows.length);
		assertEquals("Fixtures", f.title);
		int h = c.fixtures[f.selectedRow][0] == u ? 0 : 1;
		assertSame(u, c.fixtures[f.selectedRow][h]);

		press(RIGHT);
		MatchOverviewScreen o = waitFor(MatchOverviewScreen.class);
		assertEquals(h, o.homeIndex);
		assertArrayEquals(u.computeStats(), o.teamStats[h]);
		Team opp = o.teams[1 - h];
		int[] r = opp.ratings();
		for (int i = 0; i < 4; i++) {
			assertTrue(Math.abs(o.teamStats[1 - h][i] * 12 - r[i] * opp.strength) <= r[i] * 10 + 10);
		}
		// The opponent shows an estimate, not his real figures.
		assertFalse(Arrays.equals(opp.computeStats(), o.teamStats[1 - h]));
		assertEquals("-", u.form[4]);
		go(o, 2);
		assertTrue(o.showingComparison);
		assertEquals("Detailed Comparison", o.title);
		press(LEFT);
		assertFalse(o.showingComparison);

		// Team Setup opens on Pick Players; the style row moves both ways.
		go(o, 1);
		TacticsScreen t = waitFor(TacticsScreen.class);
		assertEquals(6, t.selectedRow);
		int style = u.tactics[1];
		press(UP, UP, UP, UP, UP, RIGHT, RIGHT, LEFT);
		assertEquals(style + 1, u.tactics[1]);
		press(DOWN, DOWN, DOWN, DOWN, DOWN, LEFT);
		assertSame(o, screen());

		// Eleven picked: no warning. Back pauses to the overview, which a started match keeps.
		go(o, 0);
		MatchScreen m = (MatchScreen) screen();
		assertTrue(m.kickedOff);
		until(() -> m.simulator.clock > 20);
		press(LEFT);
		assertEquals(1, o.matchState);
		int clock = m.simulator.clock;
		Thread.sleep(400);
		press(LEFT);
		assertSame(o, screen());
		assertEquals(clock, m.simulator.clock);
		// The midfield weight is measured against the opponent's midfield.
		int[] mids = m.teams[1 - h].positionCounts;
		int mid = mids[2];
		mids[2] = 0;
		m.simulator.refreshRates();
		long against = m.simulator.weights[h][1];
		mids[2] = mid;
		m.simulator.refreshRates();
		assertTrue(m.simulator.weights[h][1] < against);
		go(o, 0);
		assertSame(m, screen());
		until(() -> m.fullTime);
		int g0 = m.simulator.goals[0], g1 = m.simulator.goals[1];
		int[] goals = new int[2];
		for (Object e : m.events) {
			if (((Offer) e).type == 2) {
				goals[((Offer) e).team]++;
			}
		}
		assertTrue(g0 <= goals[0] && g1 <= goals[1]);

		int before = c.balance;
		press(RIGHT);
		MatchOutcomeScreen out = waitFor(MatchOutcomeScreen.class);
		int diff = h == 0 ? g0 - g1 : g1 - g0;
		assertTrue(out.attendance > 0);
		assertEquals(before + out.amount * (h == 0 ? 8 : 2) / 10 - c.wages - (diff > 0 ? c.winBonus : 0)
				- (h == 0 ? c.homeCost : 0), c.balance);

		press(RIGHT);
		waitFor(WeekFixturesScreen.class);
		assertEquals("Results", f.title);
		assertEquals(" " + g0 + " - " + g1 + " ", f.rows[f.selectedRow][2]);
		for (String[] row : f.rows) {
			assertTrue(row[2].matches(" \\d+ - \\d+ "));
		}
		assertEquals(1, u.stats[diff > 0 ? 0 : diff == 0 ? 2 : 1]);
		press(RIGHT);
		assertSame(menu, waitFor(GameMenuScreen.class));
		assertEquals(2, c.week);
		Team[] table = c.divisions[c.division];
		for (int i = 0; i < 10; i++) {
			int[] s = table[i].stats;
			assertEquals(1, s[0] + s[1] + s[2]);
			assertEquals(3 * s[0] + s[2], s[4]);
			assertTrue(i == 0 || table[i - 1].stats[4] >= table[i].stats[4]);
		}
	}

	/**
	 * Pick Players refuses an injured player, a sixth sub, a second keeper and a formation no
	 * padding can make legal; key 1 takes everyone off; a legal odd line-up becomes a custom one.
	 */
	@Test
	public void b_teamSetupRules() throws Exception {
		Team u = career((GameMenuScreen) screen()).userTeam;
		for (Object p : u.players) {
			if (((Player) p).status > 2) {
				((Player) p).status = 0;
			}
		}
		MatchOverviewScreen o = overview();
		go(o, 1);
		press(RIGHT);
		TeamScreen t = waitFor(TeamScreen.class);
		assertEquals(0, t.mode);
		Player hurt = player(u, 19);
		hurt.status = 3;
		hurt.weeksOut = 2;
		while (t.cursor < 19) {
			press(DOWN);
		}
		press(RIGHT);
		assertNull(t.pendingPlayer);
		assertTrue(t.errorMessage.contains("injured"));
		press(RIGHT);
		assertNull(t.errorMessage);

		press('1');
		assertEquals(0, u.playersOnPitch + u.subCount);
		for (Object p : u.players) {
			assertEquals(p == hurt ? 3 : 0, ((Player) p).status);
		}

		for (int i = 2; i < 8; i++) {
			choose(t, i, 1);
		}
		assertEquals(5, u.subCount);
		assertEquals(0, player(u, 7).status);
		assertTrue(t.slotNotes[1].contains("5 substitutes"));
		press(LEFT);
		assertNull(t.pendingPlayer);

		choose(t, 0, 2);
		choose(t, 1, 2);
		assertEquals(1, u.lineCounts[0]);
		assertEquals(0, player(u, 1).status);
		assertTrue(t.slotNotes[2].contains("more than 1"));
		press(LEFT);

		// 1-5-5-0 needs an attacker as well: twelve, so leaving is refused.
		for (int i = 1; i < 19; i++) {
			player(u, i).status = i > 1 && i != 7 && i < 13 ? 1 : 0;
			player(u, i).slot = player(u, i).position;
		}
		u.applyChanges();
		press(LEFT);
		assertSame(t, screen());
		assertTrue(t.errorMessage.contains("formations"));
		press(LEFT);
		choose(t, 12, 5);
		assertEquals(1, u.lineCounts[3]);
		press(LEFT);
		assertSame(o.selectScreen, screen());
		assertEquals(-1, u.tactics[0]);
		assertEquals("5-4-1", u.customFormation);
		press(LEFT, LEFT, LEFT);
		assertTrue(screen() instanceof GameMenuScreen);
	}

	/**
	 * Ten picked and no fit keeper: Play warns, then a reserve keeper fills in; a user injury asks
	 * for the substitute; a negative balance at full time brings an emergency loan.
	 */
	@Test
	public void c_reservesInjuryAndLoan() throws Exception {
		Career c = career((GameMenuScreen) screen());
		Team u = c.userTeam;
		u.tactics[0] = 4;
		for (Object p : u.players) {
			((Player) p).status = 0;
		}
		u.fillLineup();
		Player sub = null;
		for (Object e : u.players) {
			Player p = (Player) e;
			if (p.position == 0) {
				p.status = 3;
				p.weeksOut = 3;
			} else if (p.status == 0) {
				sub = p;
			}
		}
		sub.status = 2;
		u.applyChanges();
		c.balance = -200000;

		MatchOverviewScreen o = overview();
		go(o, 0);
		assertTrue(o.warningShown);
		press(DOWN, RIGHT);
		assertFalse(o.warningShown);
		go(o, 0);
		press(RIGHT);
		MatchScreen m = (MatchScreen) screen();
		assertEquals(11, u.playersOnPitch);
		Player reserve = null;
		for (Object e : u.players) {
			if (((Player) e).generated) {
				reserve = (Player) e;
			}
		}
		assertEquals(1, reserve.status);
		assertTrue(sub.onPitch);

		// A constant random makes the opponent foul, then injures a user player.
		int side = m.teams[0] == u ? 1 : 0;
		m.simulator.random = new Random() {
			public int nextInt() {
				return side;
			}
		};
		TeamScreen t = waitFor(TeamScreen.class);
		m.simulator.random = new Random();
		Player hurt = t.benchedPlayer;
		assertEquals(3, hurt.status);
		assertEquals(1, t.mode);
		press(LEFT);
		assertTrue(t.errorMessage.contains("must bring on a substitute"));
		press(LEFT);
		int row = 0;
		for (int i = 0; player(u, i) != sub; i++) {
			row += player(u, i).onPitch ? 1 : 0;
		}
		choose(t, row, sub.position + 2);
		assertEquals(1, sub.status);
		assertTrue(hurt.subbedOff);
		assertEquals(1, u.subsUsed);
		press(LEFT, LEFT);
		go(o, 0);
		assertSame(m, screen());
		until(() -> m.fullTime);

		press(RIGHT);
		MatchOutcomeScreen out = waitFor(MatchOutcomeScreen.class);
		for (Object e : u.players) {
			assertFalse(((Player) e).generated);
		}
		int b = c.balance;
		assertTrue(b < 0);
		press(RIGHT);
		assertEquals(1, out.step);
		assertSame(out, screen());
		assertEquals((10000 - b) / 5000 * 5000, c.debt);
		assertEquals(b + c.debt, c.balance);
		press(RIGHT);
		waitFor(WeekFixturesScreen.class);
		press(RIGHT);
		waitFor(GameMenuScreen.class);
	}

	/**
	 * A negative balance the bank won't cover ends the game at full time, on the main menu.
	 */
	@Test
	public void d_bankRefusesLoan() throws Exception {
		Career c = career((GameMenuScreen) screen());
		c.balance = -100000;
		c.debt = 480000;
		MatchOverviewScreen o = overview();
		go(o, 0);
		if (o.warningShown) {
			press(RIGHT);
		}
		MatchScreen m = (MatchScreen) screen();
		until(() -> m.fullTime);
		press(RIGHT);
		MatchOutcomeScreen out = waitFor(MatchOutcomeScreen.class);
		int b = c.balance;
		assertFalse(LoanScreen.canBorrow(c, (10000 - b) / 5000 * 5000));
		press(RIGHT);
		assertEquals(2, out.step);
		assertEquals(b, c.balance);
		assertEquals(480000, c.debt);
		press(RIGHT);
		waitFor(MainMenuScreen.class);
	}

	private static MatchOverviewScreen overview() throws InterruptedException {
		press(RIGHT, RIGHT);
		return waitFor(MatchOverviewScreen.class);
	}

	private static void go(MatchOverviewScreen o, int item) {
		while (o.cursor < item) {
			press(DOWN);
		}
		while (o.cursor > item) {
			press(UP);
		}
		press(RIGHT);
	}

	/**
	 * Opens the state menu of list row i and picks state row: 0 rest, 1 sub, 2-5 play in line 0-3.
	 */
	private static void choose(TeamScreen t, int i, int row) {
		while (t.cursor < i) {
			press(DOWN);
		}
		while (t.cursor > i) {
			press(UP);
		}
		press(RIGHT);
		assertNull(t.errorMessage);
		while (t.selectedAction != row) {
			press(DOWN);
		}
		press(RIGHT);
	}

	private static Player player(Team u, int i) {
		return (Player) u.players.elementAt(i);
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			render();
			Thread.sleep(20);
		}
	}
}
