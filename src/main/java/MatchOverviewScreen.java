/*
 * Shows the user's club beside this week's opponent, with a menu to play or resume the match, open
 * team setup, or switch to a side-by-side tactics comparison. setTeams must run first: it records
 * which slot holds the user's club, starts the match screen, and fills the opponent's figures with
 * a random estimate. matchState is 0 before kick-off and 1 once resumeMatch has run, and in state
 * 1 goBack does not leave. Starting with fewer than eleven players on the pitch first raises a
 * warning dialog that reuses the cursor for its two buttons.
 */
import javax.microedition.lcdui.Graphics;
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import app.Team;
import app.TextMetrics;

final class MatchOverviewScreen extends Screen {
	private static final String[] statLabels = GameContext.split("Def: \u00acMid: \u00acAtt: \u00ac", 3);

	int[][] teamStats;
	/**
	 * Index in teams of the user's club, not of the home side; the other slot is (homeIndex + 1) %
	 * 2.
	 */
	int homeIndex;
	int cursor;
	int matchState;
	Team[] teams;
	Team playerTeam;
	MatchScreen matchScreen;
	TacticsScreen selectScreen;
	GameScreen returnScreen;
	boolean showingComparison;
	boolean warningShown;

	MatchOverviewScreen(GameCanvas display, GameContext context, WeekFixturesScreen previous, GameScreen parentScreen) {
		super(display, context, "Match Overview", "Back", "Select", true, 0,
				"From here you can compare your team against the team you play this week.\n\nYou may also access Team Setup to edit your team selection.");
		returnScreen = previous;
		teamStats = new int[2][4];
		selectScreen = new TacticsScreen(display, context, this);
		// Needs selectScreen built first, since it hands over its lineupScreen.
		matchScreen = new MatchScreen(display, context, previous, this, selectScreen.lineupScreen, parentScreen);
	}

	@Override
	public void goBack() {
		// Back closes the innermost layer first: the comparison view, then the warning, then the
		// screen itself.
		if (showingComparison) {
			title = "Match Overview";
			setSoftKeys("Back", "Select", true, false);
			showingComparison = false;
		} else if (warningShown) {
			warningShown = false;
			cursor = 0;
		} else if (matchState == 0) {
			canvas.setScreen(returnScreen);
		}
	}

	@Override
	public boolean handleKey(int key) {
		switch (key) {
		case -83:
			if (cursor == 2 && !showingComparison) {
				showingComparison = true;
				title = "Detailed Comparison";
			} else if (cursor == 1 && !warningShown) {
				canvas.setScreen(selectScreen);
			} else {
				// With the warning shown, cursor 1 is the "Back to Overview" choice. back
				// leads to goBack, which clears the warning and puts the cursor back on 0.
				if (warningShown && cursor == 1) {
					back();
				} else if (cursor == 0) {
					// A second select with the warning up lets the match start short-handed.
					if (matchState != 0 || playerTeam.playersOnPitch >= 11 || warningShown) {
						canvas.setScreen(matchScreen);
						warningShown = false;
					} else {
						warningShown = true;
					}
				}
			}
			break;
		case -84:
			if (!showingComparison) {
				if (cursor > 0) {
					cursor--;
				}
			}
			break;
		case -81:
			if (!showingComparison) {
				// The warning has two choices, so the cursor stops at 1 while it is shown.
				if (cursor < (warningShown ? 1 : 2)) {
					cursor++;
				}
			}
			break;
		case -80:
			back();
			break;
		}
		// The left label is hidden only mid-match on the plain menu, where goBack would do
		// nothing.
		setSoftKeys(showingComparison || matchState != 1 || warningShown ? "Back" : null, showingComparison ? null : "Select",
				cursor > 0 && !showingComparison, cursor < (warningShown ? 1 : 2) && !showingComparison);
		return true;
	}

	@Override
	public void onShow() {
		// Only the user's side is recomputed; the opponent keeps the estimate from setTeams.
		teamStats[homeIndex] = teams[homeIndex].computeStats();
	}

	void setTeams(Team[] teams, Team playerTeam) {
		homeIndex = teams[0] == playerTeam ? 0 : 1;
		int[] ratings = teams[(homeIndex + 1) % 2].ratings();
		this.teams = teams;
		this.playerTeam = playerTeam;
		matchScreen.startMatch(teams);
		// the opponent's ratings are estimated with a random spread
		for (int i = 0; i < 4; i++) {
			// The remainder can be negative, so the spread runs both ways. A rating of 8 with
			// strength 12 gives (96 + r) / 12 with r in -79..79, that is 1 to 14. A rating must be
			// non-zero, as it forms the modulus.
			teamStats[(homeIndex + 1) % 2][i] = (ratings[i] * teams[(homeIndex + 1) % 2].strength
					+ Team.random.nextInt() % (ratings[i] * 10)) / 12;
		}
		matchState = 0;
		selectScreen.setMode(matchState);
	}

	void resumeMatch() {
		matchState = 1;
		selectScreen.setMode(matchState);
		setSoftKeys(null, "Select", false, true);
	}

	void setCareer(Career career) {
		matchScreen.setContext(career);
		selectScreen.enter(career);
	}

	@Override
	public void paint(Graphics g) {
		String[] labels = new String[12];
		TextMetrics[] fonts = new TextMetrics[12];
		g.drawImage(context.crest, canvas.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
		for (int t = 0; t < 2; t++) {
			// Gives 3w/12 and 3w/4, which are 44 and 132 on a 176-pixel canvas.
			int x = 3 * canvas.width / (t == 0 ? 12 : 4);
			context.headerFont.drawString(g, teams[t].fitName(context.headerFont, 65), x, 1, false);
			if (showingComparison) {
				// Twelve slots hold a name/value pair for each position, so six positions are
				// assumed. A value of -1 shows customFormation.
				for (int i = 0; i < playerTeam.tactics.length; i++) {
					labels[i * 2] = Team.TACTIC_LABELS[i];
					fonts[i * 2] = context.highlightFont;
					labels[1 + i * 2] = teams[t].tactics[i] == -1 ? teams[t].customFormation
							: Team.TACTIC_OPTIONS[i][teams[t].tactics[i]];
					fonts[1 + i * 2] = context.bodyFont;
				}
				int y = canvas.height / 20 + 3;
				for (int i = 0; i < 12; i++) {
					fonts[i].drawString(g, labels[i], x, y, false);
					// Labels advance 8 pixels and values height/20, so each pair shares a compact
					// block.
					y += fonts[i] == context.highlightFont ? 8 : canvas.height / 20;
				}
			} else {
				for (int i = 0; i < 3; i++) {
					// Slots 1 to 3 of the stats are shown as Def, Mid and Att, each scaled by the
					// matching weight in tenths.
					context.bodyFont.drawString(g, statLabels[i] + (teamStats[t][i + 1] * teams[t].weights[i + 1]) / 10, x,
							13 + 9 * i, false);
				}
				labels[0] = " ";
				// labels[0] is reused to join the five form entries with spaces.
				for (int i = 0; i < 5; i++) {
					labels[0] += teams[t].form[i] + " ";
				}
				context.highlightFont.drawString(g, "Form", x, 41, false);
				context.bodyFont.drawString(g, labels[0], x, 50, false);
			}
		}
		if (!showingComparison) {
			drawItem(g, matchState == 0 ? "Play Match" : "Resume Match", 60, !warningShown && cursor == 0);
			drawItem(g, "Team Setup", 80, !warningShown && cursor == 1);
			drawItem(g, "Team Comparison", 100, cursor == 2);
			if (warningShown) {
				drawDialog(g, "Warning",
						"Not all of the positions in the team have been assigned. If you continue, reserve players will be used instead.",
						0xFF0000, new String[] { "OK", "Back to Overview" }, cursor);
			}
		}
	}
}
