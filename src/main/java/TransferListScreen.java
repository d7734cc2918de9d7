/*
 * Shows a scrollable list of players to buy or to sell, and hands the chosen one to a
 * TransferScreen. open() sets the mode and career and then makes this screen current, which runs
 * onShow() to rebuild the list: in buy mode a filtered copy of the career's free agents, in sell
 * mode the user team's own player Vector. handleKey() moves selected and adjusts firstVisible so
 * that the selection stays inside the window of visibleRows rows that paint() draws.
 */
import java.util.Vector;

import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Player;
import app.Screen;
import javax.microedition.lcdui.Graphics;

final class TransferListScreen extends Screen {

	private int rowHeight = 12;

	private int visibleRows;

	int firstVisible;

	int selected;

	/**
	 * 1 means buying; any other value means selling.
	 */
	int mode;

	GameScreen previousScreen;

	Career career;

	Vector players;

	TransferScreen transferScreen;

	TeamScreen teamScreen;

	/**
	 * True while the Squad Full dialog is up; up and down are ignored then, and select or back
	 * only close it.
	 */
	boolean squadFullShown;

	TransferListScreen(GameCanvas gameCanvas, GameContext gameContext,
			GameScreen previousScreen, TeamScreen teamScreen) {
		super(gameCanvas, gameContext, null, "Back", "Select", true, -1, "");

		this.previousScreen = previousScreen;
		this.teamScreen = teamScreen;

		transferScreen = (new TransferScreen(gameCanvas, gameContext, this, teamScreen));

		// Rows that fit once 102 pixels are reserved; on a canvas 320 pixels high that is (320 -
		// 102) / 12 = 18.
		visibleRows = (gameCanvas.height - 102) / rowHeight;
	}

	/**
	 * Closes the Squad Full dialog and restores the list soft keys if it is open, otherwise
	 * returns to previousScreen.
	 */
	public final void goBack() {
		if (squadFullShown) {
			squadFullShown = false;

			setSoftKeys("Back", players.isEmpty() ? null : "Select", selected != 0,
					selected < players.size() - 1);
		} else {

			canvas.setScreen(previousScreen);
		}
	}

	public final boolean handleKey(int key) {
		switch (key) {
		case -84:

			if ((!squadFullShown) && (selected > 0)) {

				selected -= 1;

				// Scrolling up: with firstVisible 5 and selected 5 becoming 4, firstVisible
				// follows to 4, so the selection is the top row.
				firstVisible = Math.min(firstVisible, selected);
			}
			break;

		case -81:

			if ((!squadFullShown) && (selected < players.size() - 1)) {

				selected += 1;

				// Scrolling down with 18 visible rows: selecting index 18 raises firstVisible to
				// 1, so the selection is the bottom row.
				firstVisible = Math.max(firstVisible, selected - visibleRows + 1);
			}
			break;

		case -83:

			if (squadFullShown) {

				back();
			} else if (!players.isEmpty()
					&& mode == 1 && career.userTeam.players.size() == 22) {

				squadFullShown = true;

				setSoftKeys(null, "OK", false, false);
			} else {

				if (!players.isEmpty()) {

					transferScreen.open((Player) players.elementAt(selected), mode == 1);
				}
			}
			break;

		case -80:

			back();
		}

		// The arrow hints follow the new selection after every key.
		setSoftKeyState(selected > 0, selected < players.size() - 1);

		return true;
	}

	final void setCareer(Career career) {
		// Only the transfer screen gets the career here; this screen's own career field is set by
		// open().
		transferScreen.career = career;

		squadFullShown = false;
	}

	final void open(int mode, Career career) {
		this.career = career;

		this.mode = mode;
		selected = 0;
		firstVisible = 0;

		title = (mode == 1 ? "Buy Player" : "Sell Player");

		helpMessage = (mode == 1 ? "This shows the list of players available to buy.\n\nThe transfer list changes each week, depending on player availability.\n\nEach week a player is available but not bought, their asking price is reduced."
				: "From here you can select which player you would like to sell.");

		// mode and career must be set before this call, because it runs onShow(), which reads
		// both.
		canvas.setScreen(this);
	}

	public final void onShow() {
		int minRating;
		int maxRating;
		if (mode == 1) {

			// the rating range on offer depends on the division
			switch (career.division) {
			case 0:
				minRating = 60;
				maxRating = 101;
				break;
			case 1:
				minRating = 50;
				maxRating = 85;
				break;
			case 2:
				minRating = 40;
				maxRating = 75;
				break;
			default:
				minRating = 0;
				maxRating = 60;
			}

			players = new Vector();

			for (int i = 0; i < career.freeAgents.size(); i++) {

				Player player;
				if ((player = (Player) career.freeAgents.elementAt(i)).listed
						&& player.rating >= minRating
						&& player.rating < maxRating) {

					players.addElement(player);
				}
			}
		} else
			players = career.userTeam.players;

		// Clamps a selection left over from an earlier showing: if the list shrank from 10 to 9
		// entries, selected 9 becomes 8; an empty list gives -1.
		selected = Math.min(selected, players.size() - 1);

		firstVisible = Math.max(0, selected - visibleRows + 1);

		setSoftKeys("Back", players.isEmpty() ? null : "Select", selected > 0, selected < players.size() - 1);
	}

	public final void paint(Graphics graphics) {

		teamScreen.drawColumnHeaders(graphics, context, 1);

		int headerBottom = context.headerFont.getHeight() + 1;

		graphics.setColor(78971);

		graphics.drawLine(0, headerBottom, canvas.width, headerBottom);

		// Draws at most visibleRows rows starting at firstVisible, stopping early at the end of
		// the list.
		for (int row = 0; (row < visibleRows) && (row + firstVisible < players.size()); row++) {

			int y = row * rowHeight + context.headerFont.getHeight() + 3;

			graphics.setColor(78971);

			graphics.drawLine(0, y + rowHeight, canvas.width, y + rowHeight);

			teamScreen.drawPlayerRow(canvas, graphics, context, 1, (Player) players
					.elementAt(row + firstVisible), y, row
					+ firstVisible == selected);
		}

		context.bodyFont.drawString(graphics,
				"Current Balance: " + Career.formatMoney(career.balance), context.margin,
				canvas.height - 90, true);

		if (players.isEmpty()) {
			drawDialog(
					graphics,
					"No Players",
					mode == 1 ? "There are no players available on the transfer market this week."
							: "You have no players to sell.",
					16711680);
		}

		// Drawn last, so it sits on top of the list.
		if (squadFullShown)
			drawDialog(graphics, "Squad Full",
					"You cannot buy any more players, your squad already contains 22 players.",
					16711680);
	}
}
