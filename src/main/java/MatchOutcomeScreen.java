/*
 * Shows a finished match's score, possession and shot counts, and books its gate money into the
 * career. start must run before the first paint. It clears the match-fixed flag and estimates
 * attendance from ticket price, tier and the teams' unbeaten runs. It then adjusts the balance for
 * revenue, 1.2% of the debt, wages, win bonus and home cost. The confirm key either advances, or,
 * when the balance is negative, takes an emergency loan (step 1) or ends the game if the loan is
 * refused (step 2).
 */
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import app.Team;
import javax.microedition.lcdui.Graphics;

public final class MatchOutcomeScreen extends Screen {

	private GameScreen gameOverScreen;
	private GameScreen nextScreen;
	Career state;
	Team[] teams;
	int[] score;
	int amount;
	int loanAmount;
	int baseAmount;
	int attendance;
	int step;
	MatchSimulator stats;

	public MatchOutcomeScreen(GameCanvas canvas, GameContext context, GameScreen nextScreen, GameScreen gameOverScreen, MatchSimulator stats) {
		super(canvas, context, "Match Outcome", null, "Next", false, 0,
				"From here you can view the outcome of the match.");
		this.nextScreen = nextScreen;
		this.stats = stats;
		this.gameOverScreen = gameOverScreen;
	}

	@Override
	public final boolean handleKey(int keyCode) {
		// Only -83 acts, yet every key is reported handled.
		if (keyCode == -83) {
			switch (step) {
				case 0:
					if (state.balance < 0) {
						// Borrows 10,000 minus the balance, rounded down to a multiple of 5,000: a
						// balance of -3,000 gives 13,000, so 10,000 is borrowed and 7,000 remains.
						loanAmount = (10000 - state.balance) / 5000 * 5000;
						step = LoanScreen.canBorrow(state, loanAmount) ? 1 : 2;
						if (step == 1) {
							state.balance += loanAmount;
							state.debt += loanAmount;
						}
						return true;
					}
					break;
				// Once the loan dialog has been shown, the next press goes on to the next screen.
				case 1:
					break;
				case 2:
					canvas.setScreen(gameOverScreen);
					return true;
				default:
					return true;
			}
			canvas.setScreen(nextScreen);
		}
		return true;
	}

	public final void start(Career state, Team[] teams, int[] score) {
		this.state = state;
		this.teams = teams;
		this.score = score;
		step = 0;
		state.matchFixed = false;
		// Count wins in each team's current unbeaten run
		int wins = 0;
		for (int t = 0; t < 2; ++t) {
			// Scans form[4] down to form[0]: a draw continues the run without counting, and any
			// other result stops it. Both teams' wins go into one total.
			for (int f = 4; f >= 0; --f) {
				if(teams[t].form[f].equals("W") || teams[t].form[f].equals("D")) {
					if(teams[t].form[f].equals("W"))
						++wins;
				} else {
					break;
				}
			}
		}
		switch (state.division) {
			case 0:
				baseAmount = 14000;
				break;
			case 1:
				baseAmount = 12000;
				break;
			case 2:
				baseAmount = 10000;
				break;
			default:
				baseAmount = 8000;
		}
		// commercialUsed[1] raises the base by 6,000 only when the user is teams[0].
		if (state.commercialUsed[1] && teams[0].isUser) {
			baseAmount += 6000;
		}
		// The random term can be negative, so an opponent in tier 0 charges 10 to 14.
		int ticketPrice = state.userTeam == teams[0] ? state.ticketPrice
				: 6 + 2 * (3 - state.division) + Team.random.nextInt() % 3;
		// attendance first holds the price less the division's lowest price, less one; for tier 1 and
		// price 10 it starts at 3.
		attendance = ticketPrice - 2 * (4 - state.division) - 1;
		// Attendance is base × (85 − d² + 5 × wins)% plus noise, kept below base. For tier 1,
		// price 10 (d = 3), no wins and base 12,000: 12,000 × 76 / 100 = 9,120, give or take up to
		// 299, capped at 12,000 less 0..199.
		attendance = Math.min(
				baseAmount * (85 - attendance * attendance + wins * 5) / 100
						+ Team.random.nextInt() % 300,
				baseAmount - Math.abs(Team.random.nextInt() % 200));
		amount = attendance * ticketPrice;
		// The user as teams[0] takes 80% of the gate, otherwise 20%; 1.2% of the debt and the wage
		// bill come off after each match.
		state.balance += (amount * (teams[0] == state.userTeam ? 8 : 2) / 10)
				- state.debt * 12 / 1000 - state.wages;
		// The win bonus is paid only when the user's score beats the opponent's; teams[0].isUser
		// picks which score is the user's.
		if (score[teams[0].isUser ? 0 : 1] > score[teams[0].isUser ? 1 : 0]) {
			state.balance -= state.winBonus;
		}
		if (teams[0] == state.userTeam) {
			state.balance -= state.homeCost;
		}
	}
	
	/**
	 * Inserts a comma every three digits from the right: 1234567 gives 1,234,567.
	 */
	private static String formatMoney(int amount) {
		String line = "" + amount;
		for (int index = line.length() - 3; index > 0; index -= 3) {
			line = line.substring(0, index) + "," + line.substring(index);
		}
		return line;
	}

	@Override
	public final void paint(Graphics graphics) {
		// Splits the five ¬-separated labels so they line up with the five values below.
		String[] labels = GameContext.split("Match Attendance:¬Gate Receipts:¬Revenue (" + (teams[0] == state.userTeam ? "80%" : "20%") + " gate):¬Current Balance:¬Week:¬", 5);
		String[] values = new String[]{
				formatMoney(attendance),
				Career.formatMoney(amount),
				Career.formatMoney(amount * (teams[0] == state.userTeam ? 8 : 2) / 10), Career.formatMoney(state.balance),
				"" + state.week};
		context.headerFont.drawString(graphics, score[0] + " - " + score[1], canvas.width / 2, -1, false);
		context.bodyFont.drawString(graphics, "Possession", canvas.width / 2, 12, false);
		context.bodyFont.drawString(graphics, "Shots on target", canvas.width / 2, 23, false);
		context.bodyFont.drawString(graphics, "Shots off target", canvas.width / 2, 34, false);
		for (int side = 0; side < 2; ++side) {
			// Names sit at the quarter widths, shifted 7 pixels outwards.
			int nameX = (side * 2 + 1) * canvas.width / 4 + ((side * 2) - 1) * 7;
			context.headerFont.drawString(graphics, teams[side].fitName(context.headerFont, 65), nameX, 0, false);
			int statX = (side * 2 + 1) * canvas.width / 4;
			// Side 0's possession is totalTension / clock / 10 as a percentage; side 1 shows the
			// remainder of 100.
			long possession = stats.totalTension / stats.clock / 10L;
			if (side == 1) {
				possession = 100L - possession;
			}
			context.headerFont.drawString(graphics, possession + "%", statX, 11, false);
			context.headerFont.drawString(graphics, "" + stats.attempts[side], statX, 22, false);
			context.headerFont.drawString(graphics, "" + stats.fouls[side], statX, 33, false);
		}
		for (int i = 0; i < labels.length; ++i) {
			context.bodyFont.drawString(graphics, labels[i], canvas.width / 2 - 84, 48 + i * 11, true);
			context.headerFont.drawString(graphics, values[i], canvas.width * 3 / 4, 48 + i * 11, false);
		}
		// The dialogs match handleKey's steps: 1 after a granted loan, 2 when the loan is refused.
		if (step == 1) {
			drawDialog(graphics, "Cash Shortfall",
					"You have been forced to obtain an emergency loan from the bank for the sum of " + Career.formatMoney(loanAmount) + ".\n\nBe careful in future, should the bank refuse you any more credit then the board of directors will have no choice but to relieve you of your position.", 0xFF0000);
			return;
		} else if (step == 2) {
			drawDialog(graphics, "Cash Shortfall",
					"The club has run out of money and the bank has refused the club any more loans.\n\nHowever the club has been saved by the donations of the supporters for the 'Fire " + state.managerName + " fund'.\n\nYou have been fired, Game over.", 0xFF0000);
		}
	}
}
