/*
 * Edits the user team's six tactic choices, each held as an index into Team.TACTIC_OPTIONS. A
 * seventh row opens the lineup screen this screen owns. enter must run before painting, since it
 * binds the team and passes the career on to that lineup screen.
 */
import javax.microedition.lcdui.Graphics;

import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import app.Team;

final class TacticsScreen extends Screen {
	GameScreen parent;
	Team tactics;
	TeamScreen lineupScreen;
	/**
	 * Rows 0 to 5 are tactics; row 6 is the Pick Players entry.
	 */
	int selectedRow;

	TacticsScreen(GameCanvas canvas, GameContext context, GameScreen parent) {
		super(canvas, context, "Team Setup", "Back", "Select", true, -1, 
			 "From here you can choose which tactics your team should use."
			+"\n\n"
			+"Any changes made during a match will be reset once the match has finished.");
		
		this.parent = parent;

		lineupScreen = new TeamScreen(canvas, context, this);
	}

	public final void goBack() {
		canvas.setScreen(parent);
	}

	private void adjustTactic(int amount) {
		// Clamps to the option list, so a custom value of -1 goes to 0 in either direction, and at
		// the last of three options a further +1 stays at 2.
		tactics.tactics[selectedRow] = Math.max(Math.min(tactics.tactics[selectedRow] + amount, 
			Team.TACTIC_OPTIONS[selectedRow].length - 1), 0);
		
		if (selectedRow == 0) {
			// A change on row 0 tells the team whether the lineup screen is in mode 1.
			tactics.setInMatch(lineupScreen.mode == 1);
		}
	}

	final void setMode(int mode) {
		lineupScreen.setMode(mode);
	}
	
	public final boolean handleKey(int key) {
		switch (key) {
		case -84: // up
			if (selectedRow > 0) {
				selectedRow--;
			}

			break;

		case -81: // down
			if (selectedRow < 6) {
				selectedRow++;
			}

			break;

		case -83: // right / select
			if (selectedRow == 6) {
				canvas.setScreen(lineupScreen);

				break;
			}

			adjustTactic(1);
			
			break;

		case -80: // left / back
			if (selectedRow < 6) {
				adjustTactic(-1);
				break;
			} 

			back();
		}
		
		// Soft keys are recomputed after every key so they match the row now selected.
		setSoftKeys(selectedRow == 6 ? "Back" : "Prev", selectedRow == 6 ? "Select" : "Next", selectedRow != 0, selectedRow != 6);

		return true;
	}

	final void enter(Career career) {
		tactics = career.userTeam;
		lineupScreen.enter(career);
		
		selectedRow = 6;
		
		setSoftKeyState(true, false);
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < 6; i++) {
			// A stored value of -1 shows the team's custom formation string instead of an option.
			drawRow(g, i * 13, i == selectedRow, 
				Team.TACTIC_LABELS[i], 
				tactics.tactics[i] == -1 ? 
					tactics.customFormation :
					Team.TACTIC_OPTIONS[i][tactics.tactics[i]], 
				3 * canvas.width / 4, 
				tactics.tactics[i] == 0, 
				tactics.tactics[i] == Team.TACTIC_OPTIONS[i].length - 1, 
				30);
		}
			
		lineupScreen.drawSummary(g, 84, false);
		
		drawItem(g, "Pick Players", 100, selectedRow == 6);
	}
}
