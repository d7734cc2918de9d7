import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Career;
import app.Player;
import app.Team;

/**
 * Transfers: buying from the listed players, selling to a bidding club, and the weekly market.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransfersTest extends GameTest {
	static GameMenuScreen game;
	static Career c;
	static TransfersScreen t;
	static TransferListScreen list;
	static TransferScreen ts;

	/**
	 * A free agent the bottom division may buy, in his club's eleven, listed at the given
	 * percentage of his value.
	 */
	static Player listed(int percent) {
		for (Object o : c.freeAgents) {
			Player p = (Player) o;
			if (p.rating < 60 && p.rating > 9 && p.status == 1) {
				p.listed = true;
				p.offer = p.maxPrice = p.value * percent / 100;
				return p;
			}
		}
		throw new AssertionError("no player");
	}

	/**
	 * Selects the player in the shown list and opens him.
	 */
	static void pick(Player p) {
		int i = list.players.indexOf(p);
		while (list.selected < i) {
			press(DOWN);
		}
		while (list.selected > i) {
			press(UP);
		}
		press(RIGHT);
		assertSame(ts, screen());
	}

	/**
	 * Presses a key while Team.random always draws v.
	 */
	static void pressFixed(int key, int v) {
		Random r = Team.random;
		Team.random = new Random() {
			public int nextInt() {
				return v;
			}
		};
		try {
			press(key);
		} finally {
			Team.random = r;
		}
	}

	/**
	 * Buy Player lists the listed players under rating 60 (bottom division); the bid moves in
	 * 2 % steps within 30 %; an offer at the asking price signs the player, who joins resting.
	 */
	@Test
	public void a_buy() throws Exception {
		game = newCampaign();
		c = career(game);
		t = game.transfersScreen;
		list = t.transferList;
		ts = list.transferScreen;
		assertEquals(3, c.division);
		Player p = listed(100);
		Player top = (Player) c.freeAgents.lastElement();
		top.rating = 60;
		top.listed = true;
		top.offer = top.maxPrice = 1000;
		press(DOWN, DOWN, DOWN, RIGHT);
		assertSame(t, screen());
		int size = c.userTeam.players.size();
		int[] n = t.positionCounts;
		assertEquals(size, n[0] + n[1] + n[2] + n[3]);
		press(RIGHT);
		assertSame(list, screen());
		assertTrue(list.players.contains(p));
		assertFalse(list.players.contains(top));
		for (Object o : list.players) {
			assertTrue(((Player) o).listed && ((Player) o).rating < 60);
		}
		pick(p);
		assertTrue(ts.buyMode);
		repeat(RIGHT, 16);
		assertEquals(30, ts.bid);
		repeat(LEFT, 31);
		assertEquals(-30, ts.bid);
		repeat(RIGHT, 15);
		int balance = c.balance, wages = c.wages;
		press(DOWN, RIGHT);
		assertEquals(3, ts.state);
		assertEquals(balance - p.value, c.balance);
		assertEquals(wages + p.value / 20, c.wages);
		assertSame(c.userTeam, p.club);
		assertTrue(c.userTeam.players.contains(p));
		assertFalse(c.freeAgents.contains(p));
		assertEquals(0, p.status);
		press(RIGHT, LEFT);
		assertEquals(size + 1, n[0] + n[1] + n[2] + n[3]);
		press(LEFT);
		assertSame(game, screen());
	}

	/**
	 * A bid under 80 % of the asking price is refused and the price rises; a bid beyond the
	 * balance is turned down for lack of funds; with 22 players the list says the squad is full.
	 */
	@Test
	public void b_refusedNoFundsSquadFull() throws Exception {
		Player p = listed(200);
		int offer = p.offer;
		press(RIGHT, RIGHT);
		pick(p);
		press(DOWN);
		pressFixed(RIGHT, 100);
		assertEquals(2, ts.state);
		assertEquals(offer * 11 / 10, p.offer);
		press(RIGHT);
		assertEquals(0, ts.state);
		c.balance = 0;
		press(RIGHT);
		assertEquals(4, ts.state);
		assertEquals(0, c.balance);
		assertTrue(c.freeAgents.contains(p));
		assertFalse(c.userTeam.players.contains(p));
		press(RIGHT);
		assertSame(list, screen());

		c.balance = 100000;
		Vector squad = c.userTeam.players;
		int size = squad.size();
		while (squad.size() < 22) {
			squad.addElement(new Player("Extra", 40, 1));
		}
		press(RIGHT);
		assertTrue(list.squadFullShown);
		assertSame(list, screen());
		press(RIGHT);
		assertFalse(list.squadFullShown);
		squad.setSize(size);
		press(LEFT, LEFT);
		assertSame(game, screen());
	}

	/**
	 * Accepting a bid sells the player (balance up, wages down, he joins the bidder); refusing
	 * brings an improved bid, or a withdrawal at 120 % of the price; without a bid the screen
	 * only closes.
	 */
	@Test
	public void c_sell() throws Exception {
		Vector squad = c.userTeam.players;
		Player[] s = new Player[3];
		for (int i = 0, k = 0; k < 3; i++) {
			Player p = (Player) squad.elementAt(i);
			if (p.status == 0) {
				s[k++] = p;
				p.bidder = null;
			}
		}
		Team buyer = c.divisions[0][0];
		for (int k = 0; k < 2; k++) {
			s[k].bidder = buyer;
			s[k].offer = s[k].maxPrice = 20000;
		}
		int balance = c.balance, wages = c.wages;
		press(RIGHT, DOWN, RIGHT);
		assertSame(squad, list.players);
		pick(s[0]);
		assertFalse(ts.buyMode);
		press(RIGHT);
		assertEquals(balance + 20000, c.balance);
		assertEquals(wages - s[0].wage, c.wages);
		assertFalse(squad.contains(s[0]));
		assertSame(buyer, s[0].club);
		assertTrue(buyer.players.contains(s[0]));
		press(RIGHT);

		pick(s[1]);
		press(DOWN);
		pressFixed(RIGHT, 5);
		assertTrue(ts.improvedOffer);
		assertEquals(21100, s[1].offer);
		s[1].offer = 24000;
		press(RIGHT);
		assertEquals(null, s[1].bidder);
		press(RIGHT);
		assertSame(list, screen());

		pick(s[2]);
		press(RIGHT);
		assertSame(list, screen());
		assertTrue(squad.contains(s[1]) && squad.contains(s[2]));
		assertEquals(balance + 20000, c.balance);
		press(LEFT, LEFT);
		assertSame(game, screen());
	}

	/**
	 * After Done on the week's results the market has moved on: listings change, and players
	 * still listed ask 5 to 10 % less.
	 */
	@Test
	public void d_weeklyMarket() throws Exception {
		Map<Player, Integer> asking = new HashMap<>();
		for (Object o : c.freeAgents) {
			Player p = (Player) o;
			if (p.listed) {
				asking.put(p, p.offer);
			}
		}
		press(UP, UP, UP, RIGHT, RIGHT, RIGHT);
		playToFullTime();
		press(RIGHT);
		waitFor(MatchOutcomeScreen.class);
		press(RIGHT);
		waitFor(WeekFixturesScreen.class);
		press(RIGHT);
		assertSame(game, screen());
		assertEquals(2, c.week);
		int changed = 0;
		for (Object o : c.freeAgents) {
			Player p = (Player) o;
			Integer before = asking.get(p);
			if (p.listed != (before != null)) {
				changed++;
			} else if (before != null) {
				assertTrue(p.offer <= before * 95 / 100 && p.offer >= before * 90 / 100);
			}
		}
		assertTrue(changed > 0);
	}
}
