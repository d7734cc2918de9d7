import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.Screen;
import app.Team;
import javax.microedition.lcdui.Graphics;

final class LeagueResultsScreen extends Screen {

	WeekFixturesScreen fixturesScreen;
	Career career;
	Team[] userFixture;
	int[][] scores;
	int progress;
	int fixtureIndex;
	MatchSimulator simulator;

	LeagueResultsScreen(GameCanvas gameCanvas, GameContext gameContext,
			WeekFixturesScreen fixturesScreen, MatchSimulator simulator) {
		super(gameCanvas, gameContext, "Generating Results", null, null,
				false, 0, null);
		this.fixturesScreen = fixturesScreen;
		this.simulator = simulator;
		// Action 829 is posted once with a delay of 1, so the results are worked out through
		// onAction() and not in the constructor.
		gameCanvas.postAction(this, 829, 1);
	}

	public final boolean handleKey(int key) {
		return false;
	}

	final void setUserResult(Team[] fixture, int[] result) {
		userFixture = fixture;
		// One slot per fixture. Only the user's fixture is filled here and onAction() fills the
		// rest.
		scores = new int[career.fixtures.length][];

		for (int i = 0; i < scores.length; i++) {
			if (career.fixtures[i][0] == fixture[0]) {
				scores[i] = (new int[] { result[0], result[1] });
			}
		}

		progress = 0;
		// the user's own fixture already has a result, so it is skipped
		fixtureIndex = career.fixtures[0][0] == fixture[0] ? 1 : 0;
	}

	public final void paint(Graphics graphics) {
		context.bodyFont.drawString(
				graphics,
				progress == career.fixtures.length - 1 ? "Sorting league"
						: career.fixtures[fixtureIndex][0].name + " v. "
								+ career.fixtures[fixtureIndex][1].name,
				canvas.width / 2, canvas.height / 2 - 70, false);

		graphics.setColor(16777215);

		graphics.fillRect(canvas.width / 2 - 61, canvas.height / 2 - 60, 122, 9);

		graphics.setColor(15515429);

		// The bar is 120 px at full length. For example, with 11 fixtures and progress 5 it is
		// 5*120/10 = 60 px wide, which shows as 50%.
		graphics.fillRect(canvas.width / 2 - 60, canvas.height / 2 - 59,
				progress * 120 / (career.fixtures.length - 1), 7);

		context.selectedFont.drawString(graphics, "Progress "
				+ (progress * 100 / (career.fixtures.length - 1)) + "%",
				canvas.width / 2, canvas.height / 2 - 59, false);
	}

	public final boolean onAction(int action) {
		// The user's fixture is already scored, so n-1 calls simulate matches and leave progress
		// at n-1, where "Sorting league" is shown. Call n applies the table updates.
		progress += 1;

		if (progress == career.fixtures.length) {

			for (int i = 0; i < career.fixtures.length; i++) {

				// Only the second team of each fixture gets its own score added to stats[5].
				career.fixtures[i][1].stats[5] += scores[i][1];

				for (int j = 0; j < 2; j++) {

					// stats: 0 won, 1 lost, 2 drawn, 3 scored, 4 points, 6 conceded
					career.fixtures[i][j].stats[(scores[i][j] > scores[i][((j + 1) % 2)] ? 0
							: scores[i][0] == scores[i][1] ? 2 : 1)] += 1;

					career.fixtures[i][j].stats[3] += scores[i][j];

					career.fixtures[i][j].stats[6] += scores[i][((j + 1) % 2)];

					// Points are recomputed from the totals, not incremented. For example, 4 won
					// and 2 drawn gives 14.
					career.fixtures[i][j].stats[4] = (3 * career.fixtures[i][j].stats[0] + career.fixtures[i][j].stats[2]);

					// shift the last five results along and append the new one
					for (int k = 0; k < 4; k++) {
						career.fixtures[i][j].form[k] = career.fixtures[i][j].form[(k + 1)];
					}

					career.fixtures[i][j].form[4] = (scores[i][j] > scores[i][((j + 1) % 2)] ? "W"
							: scores[i][j] == scores[i][((j + 1) % 2)] ? "D" : "L");
				}
			}

			// The scores are handed over before the switch so the fixtures screen already has them
			// when it is shown.
			fixturesScreen.showResults(scores);
			canvas.setScreen(fixturesScreen);
		} else {

			simulator.startMatch(career.fixtures[fixtureIndex]);

			// The whole match is simulated within this one call.
			while (simulator.limit > simulator.clock) {
				simulator.tick();
			}

			scores[fixtureIndex] = new int[] { simulator.goals[0], simulator.goals[1] };

			fixtureIndex += 1;

			// The bound check stops the read past the last fixture when the user's fixture was not
			// last.
			if ((fixtureIndex < career.fixtures.length)
					&& (career.fixtures[fixtureIndex][0] == userFixture[0])) fixtureIndex += 1;
		}

		return true;
	}
}
