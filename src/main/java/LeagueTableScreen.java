/*
 * Draws the current division's table and also drives the end of a season. With game null it is a
 * plain table that goes back to parentScreen. begin sets game and makes the select key step
 * through two stages: the first shows an outcome dialog, and the second pays prize money, moves
 * clubs between divisions, promotes, relegates or ends the career, and starts the next season. A
 * club's index in its division array is taken as its league position, both for drawing and for the
 * outcome, and onShow sets playerPosition from it.
 */
import javax.microedition.lcdui.Graphics;
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.TextScreen;
import app.Screen;
import app.Team;
import app.TextMetrics;

final class LeagueTableScreen extends Screen {
	private static int positionX = 12;
	private static int teamX = 15;
	private static int columnWidth = 17;
	private static int rowCount = 10;
	private static int rowHeight = 10;
	/**
	 * Headers run right to left, matching the stat columns drawn in paint.
	 */
	private static final String[] columnHeaders = GameContext.split("Pt\u00acGD\u00acL\u00acD\u00acW\u00acPl\u00ac", 6);

	GameScreen parentScreen;
	WeekFixturesScreen game;
	Career career;
	int stage;
	int playerPosition;
	TextScreen messageScreen;
	GameScreen gameOverScreen;

	LeagueTableScreen(GameCanvas display, GameContext context, GameScreen parentScreen,
			GameScreen gameOverScreen) {
		super(display, context, null, "Back", "View", false, -1,
				"The league table shows all of the teams in the current division.\n\n(P) League Position\n(Team) Team Name\n(Pl) Matches Played\n(W) Games won\n(D) Games drawn\n(L) Games lost\n(GD) Goal Difference\n(Pt) League Points");
		this.parentScreen = parentScreen;
		this.gameOverScreen = gameOverScreen;
		// Shown after a championship win, and returns to parentScreen.
		messageScreen = new TextScreen(display, context, parentScreen, null, "", true);
	}

	@Override
	public void goBack() {
		// While a season end is in progress goBack does nothing, so the outcome cannot be skipped.
		if (game == null) {
			canvas.setScreen(parentScreen);
		}
	}

	/**
	 * Pays only positions 0 and 1. For example, division 2 pays 100000 to the winner and 75000 to
	 * the runner-up, and any division past 2 uses the default amounts.
	 */
	private int prizeMoney(int position) {
		switch (career.division) {
		case 0:
			if (position == 0) {
				return 500000;
			} else {
				return 300000;
			}
		case 1:
			if (position == 0) {
				return 200000;
			} else {
				return 100000;
			}
		case 2:
			if (position == 0) {
				return 100000;
			} else {
				return 75000;
			}
		default:
			if (position == 0) {
				return 75000;
			} else {
				return 50000;
			}
		}
	}

	@Override
	public boolean handleKey(int key) {
		switch (key) {
		case -83:
			if (game != null) {
				if (stage == 0) {
					// First press: paint now draws the outcome dialog from the still-unchanged
					// table.
					stage = 1;
					setSoftKeys(null, "OK", false, false);
				} else {
					// Finishing ninth or tenth in the bottom division ends the career before any
					// money or table changes.
					if (playerPosition > 7 && career.division == 3) {
						canvas.setScreen(gameOverScreen);
					} else {
						if (playerPosition < 2) {
							career.balance += prizeMoney(playerPosition);
						}
						if (playerPosition == 0 && career.division == 0) {
							// season + 1 is read before season++ below, so it names the season
							// just finished.
							messageScreen.setMessage("Congratulations " + career.managerName + "! You have won the Championship in your "
									+ ordinal(career.season + 1) + " season with " + career.userTeam.name
									+ ". The supporters sing your name in the streets.");
							canvas.setScreen(messageScreen);
						} else {
							canvas.setScreen(parentScreen);
						}
						for (int i = 0; i < 4; i++) {
							// Runs on all four divisions before the swap, which then reads
							// positions 8, 9 and 0, 1 purely by array index.
							career.resetDivision(i);
						}
						// swap the bottom two clubs of each division with the top two of the one below
						for (int i = 0; i < 3; i++) {
							for (int j = 0; j < 2; j++) {
								Team temp = career.divisions[i][8 + j];
								career.divisions[i][8 + j] = career.divisions[i + 1][j];
								career.divisions[i + 1][j] = temp;
							}
						}
						// Division 0 is the top, so promotion decrements it. The ticket price
						// moves by 2, the same step by which its allowed range shifts per
						// division.
						if (playerPosition < 2 && career.division != 0) {
							career.division--;
							career.ticketPrice += 2;
						} else if (playerPosition > 7) {
							career.division++;
							career.ticketPrice -= 2;
						}
						career.season++;
						career.startNewSeason();
						// commercialUsed must hold at least five entries.
						for (int i = 0; i < 5; i++) {
							career.commercialUsed[i] = false;
						}
						career.rebuildFixtures();
						career.resetDivision(career.division);
						// game and stage are left as they are, and only endSeason returns the
						// screen to plain table mode.
						game.buildFixtures();
					}
				}
			}
			break;
		case -80:
			back();
			break;
		}
		return true;
	}

	void begin(WeekFixturesScreen game) {
		this.game = game;
		setSoftKeys(null, "Results", false, true);
		stage = 0;
		title = "Season Results";
		career.resetDivision(career.division);
	}

	/**
	 * With game null, goBack returns to parentScreen and the select key does nothing.
	 */
	void endSeason() {
		game = null;
		title = divisionName(career.division);
		setSoftKeys("Back", null, false, true);
	}

	static String divisionName(int div) {
		switch (div) {
		case 0:
			return "Championship league";
		case 1:
			return "1st Division";
		case 2:
			return "2nd Division";
		default:
			return "Ishmian League";
		}
	}

	private static String ordinal(int i) {
		// Values 10 to 20 take th, so 11, 12 and 13 do not get st, nd or rd. For example, 22 gives
		// 22nd and 3 gives 3rd.
		if (10 <= i && i <= 20) {
			return i + "th";
		}
		switch (i % 10) {
		case 1:
			return i + "st";
		case 2:
			return i + "nd";
		case 3:
			return i + "rd";
		default:
			return i + "th";
		}
	}

	@Override
	public void onShow() {
		for (int i = 0; i < career.divisions[career.division].length; i++) {
			if (career.userTeam == career.divisions[career.division][i]) {
				// If the user's club is not in the shown division, playerPosition keeps its
				// previous value.
				playerPosition = i;
				return;
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		context.headerFont.drawString(g, "P", positionX, 0, 1);
		context.headerFont.drawString(g, "Team", teamX, 0, true);
		for (int i = 0; i < columnHeaders.length; i++) {
			// On a 176-pixel canvas, column i is centred at 176 - 17(i+1) + 8, so Pt sits at 167
			// and Pl at 82.
			context.headerFont.drawString(g, columnHeaders[i],
					canvas.width - (i + 1) * columnWidth + columnWidth / 2, 0, false);
		}
		context.headerFont.drawString(g, "Season " + (career.season + 1), canvas.width / 2, 111, false);
		g.setColor(0xFFCC00);
		g.setStrokeStyle(Graphics.DOTTED);
		// Dotted lines fall under the second and eighth rows, separating the two promotion places
		// and the two relegation places.
		g.drawLine(0, 11 + rowHeight * 2, canvas.width, 11 + rowHeight * 2);
		g.drawLine(0, 11 + rowHeight * 8, canvas.width, 11 + rowHeight * 8);
		g.setStrokeStyle(Graphics.SOLID);
		for (int i = 0; i < rowCount; i++) {
			int y = i * rowHeight + 13;
			Team team = career.divisions[career.division][i];
			// Clubs with isUser set are drawn in the highlight font.
			TextMetrics font = team.isUser ? context.highlightFont : context.bodyFont;
			font.drawString(g, (i + 1) + ".", positionX, y, 1);
			// Leaves 118 pixels for the position number and the six 17-pixel stat columns on the
			// right.
			font.drawString(g, team.fitName(context.bodyFont, canvas.width - 118), teamX, y, true);
			// columns from the right: Pt, GD, L, D, W, Pl
			for (int j = 0; j < 6; j++) {
				String str;
				switch (j) {
				case 0:
					str = team.stats[4] + "";
					break;
				case 1:
					str = (team.stats[3] - team.stats[6]) + "";
					break;
				case 2:
					str = team.stats[1] + "";
					break;
				case 3:
					str = team.stats[2] + "";
					break;
				case 4:
					str = team.stats[0] + "";
					break;
				default:
					// Played is week - 1 for every club, not a per-club count.
					str = (career.week - 1) + "";
				}
				font.drawString(g, str, canvas.width - (j + 1) * columnWidth + columnWidth / 2, y, false);
			}
		}
		if (game != null && stage == 1) {
			String str;
			// The four branches match those in handleKey: top two, mid-table, bottom of division
			// 3, and relegation.
			if (playerPosition < 2) {
				str = "Congratulations " + career.managerName + "! " + (career.division == 0
						? (playerPosition == 0 ? "You have won the championship! "
								: "Despite your increadible performance, the havnt managed to win the championship. ")
						: "Your club has been promoted to the " + divisionName(career.division - 1) + ". ")
						+ "Your club has been awarded a cash bonus of " + Career.formatMoney(prizeMoney(playerPosition)) + ".";
			} else if (playerPosition < 8) {
				str = "You have finished the season in " + ordinal(playerPosition + 1)
						+ " position, and failed to achieve promotion.\n\n" + career.userTeam.name
						+ " will play in the same division next season.";
			} else if (career.division == 3) {
				str = "The club directors are extremely unhappy that you have been demoted from the " + divisionName(career.division)
						+ ".\n\nYou have been fired as manager of " + career.userTeam.name;
			} else {
				str = "The club directors are not happy with your performance.\n\nThe club has been demoted to the "
						+ divisionName(career.division + 1) + " for the next season.";
			}
			drawDialog(g, playerPosition > 7 && career.division == 3 ? "Game Over" : "End of Season",
					str + "\n\n" + (career.division == 0 ? "Top clubs: " : "Promoted clubs:\n") + career.divisions[career.division][0].name
							+ ", " + career.divisions[career.division][1].name + "\n\nRelegated clubs:\n"
							+ career.divisions[career.division][8].name + ", " + career.divisions[career.division][9].name, 0xFFFF00);
		}
	}
}
