import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Career;

/**
 * Finance: ticket price and win bonus, the bank's loans and repayments, and the costs of a match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinanceTest extends GameTest {
	static GameMenuScreen game;
	static Career c;
	static FinanceScreen fin;

	static Object loan(String name) {
		return field(fin.loanScreen, name);
	}

	static Object repay(String name) {
		return field(fin.repayScreen, name);
	}

	/**
	 * Ticket price and win bonus stop at their bounds; a loan of 40000 is granted; part of it
	 * is repaid, the amount halving and doubling between 5000 and the debt.
	 */
	@Test
	public void a_editBorrowAndRepay() throws Exception {
		game = newCampaign();
		c = career(game);
		fin = game.financeScreen;
		press(DOWN, DOWN, RIGHT);
		assertSame(fin, screen());
		int min = 2 * (4 - c.division);
		press(UP, UP, UP);
		assertEquals(0, fin.selectedRow);
		repeat(LEFT, 12);
		assertEquals(min, c.ticketPrice);
		repeat(RIGHT, 12);
		assertEquals(min + 8, c.ticketPrice);
		press(DOWN, RIGHT);
		assertEquals(1000, c.winBonus);
		repeat(RIGHT, 17);
		assertEquals(5000, c.winBonus);
		repeat(LEFT, 21);
		assertEquals(0, c.winBonus);
		// Without a loan, Repay Loan cannot be reached.
		press(DOWN, DOWN, DOWN);
		assertEquals(2, fin.selectedRow);

		press(RIGHT);
		assertSame(fin.loanScreen, screen());
		assertEquals(50000, loan("amount"));
		repeat(LEFT, 5);
		assertEquals(10000, loan("amount"));
		repeat(RIGHT, 15);
		assertEquals(150000, loan("amount"));
		repeat(LEFT, 11);
		press(DOWN, RIGHT);
		assertEquals(2, loan("status"));
		assertEquals(140000, c.balance);
		assertEquals(40000, c.debt);
		press(RIGHT);
		assertSame(fin, screen());

		press(DOWN, RIGHT);
		assertSame(fin.repayScreen, screen());
		assertEquals(20000, repay("amount"));
		press(RIGHT, RIGHT);
		assertEquals(40000, repay("amount"));
		press(LEFT, LEFT, LEFT, LEFT);
		assertEquals(5000, repay("amount"));
		press(RIGHT, DOWN, RIGHT);
		assertEquals(130000, c.balance);
		assertEquals(30000, c.debt);
		press(RIGHT);
		assertSame(fin, screen());
		press(LEFT);
		assertSame(game, screen());
	}

	/**
	 * The bank refuses a loan that takes the debt, less half the cash above it, to 500000, and
	 * the loan screen opens refused from 420000.
	 */
	@Test
	public void b_bankRefuses() throws Exception {
		c.debt = 420000;
		c.balance = 100000;
		press(RIGHT, UP, RIGHT);
		assertSame(fin.loanScreen, screen());
		assertEquals(1, loan("status"));
		press(RIGHT);
		assertSame(fin, screen());
		// Cash of 460000 brings the debt that counts down to 400000.
		c.balance = 460000;
		press(RIGHT);
		assertEquals(0, loan("status"));
		repeat(RIGHT, 10);
		press(DOWN, RIGHT);
		assertEquals(1, loan("status"));
		assertEquals(460000, c.balance);
		assertEquals(420000, c.debt);
		press(LEFT, LEFT);
		assertSame(game, screen());
	}

	/**
	 * Repaying needs more than 5000 in cash, and the amount is capped by the cash.
	 */
	@Test
	public void c_repayNeedsCash() throws Exception {
		c.debt = 30000;
		c.balance = 5000;
		press(RIGHT, DOWN, RIGHT);
		assertSame(fin.repayScreen, screen());
		assertEquals(1, repay("state"));
		press(RIGHT);
		assertSame(fin, screen());
		assertEquals(30000, c.debt);
		c.balance = 8000;
		press(RIGHT);
		assertEquals(0, repay("state"));
		assertEquals(8000, repay("amount"));
		press(RIGHT, DOWN, RIGHT);
		assertEquals(0, c.balance);
		assertEquals(22000, c.debt);
		press(RIGHT, LEFT);
		assertSame(game, screen());
	}

	/**
	 * A match charges wages, 1.2 % interest, the win bonus after a win and the stadium costs of a
	 * home match, against the club's share of the gate.
	 */
	@Test
	public void d_matchCharges() throws Exception {
		c.balance = 100000;
		c.debt = 100000;
		c.winBonus = 5000;
		press(UP, UP, RIGHT, RIGHT, RIGHT);
		playToFullTime();
		press(RIGHT);
		MatchOutcomeScreen out = waitFor(MatchOutcomeScreen.class);
		boolean home = out.teams[0] == c.userTeam;
		int u = home ? 0 : 1;
		int expected = 100000 + out.amount * (home ? 8 : 2) / 10 - 1200 - c.wages
				- (out.score[u] > out.score[1 - u] ? 5000 : 0) - (home ? c.homeCost : 0);
		assertEquals(expected, c.balance);
		assertEquals(100000, c.debt);
	}
}
