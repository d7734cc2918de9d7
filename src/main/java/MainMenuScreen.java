import javax.microedition.lcdui.Graphics;

import app.GameCanvas;
import app.GameContext;
import app.Screen;
import app.TextScreen;

/**
 * The main menu screen.
 * 
 */
final class MainMenuScreen extends Screen {
	/**
	 * The texts for each menu item.
	 */
	private String[] menuItems = GameContext.split("Start New Campaign" + "\u00ac"
			+ "Load Campaign" + "\u00ac" + "How to Play" + "\u00ac"
			+ "Game Help" + "\u00ac" + "About" + "\u00ac" + "Exit"
			+ "\u00ac", 6);

	/**
	 * The index to the selected item.
	 */
	int selectedIndex;

	/**
	 * The information screen.
	 */
	TextScreen infoScreen;

	/**
	 * The How to Play screen.
	 */
	TextScreen howToPlayScreen;

	/**
	 * The save game screen.
	 */
	SaveGameScreen saveScreen;

	/**
	 * The new campaign / name entry screen.
	 */
	NameEntryScreen newCampaignScreen;

	MainMenuScreen(GameCanvas gameCanvas, GameContext gameContext) {
		super(gameCanvas, gameContext, "Main Menu", "Exit", "Select", true, -1, "Many screens in F365 Manager provide a help pop-up "
				+ "which can be activated by pressing the number '9' key on your keypad.");
		// First create the save and loading screens
		saveScreen = new SaveGameScreen(gameCanvas, gameContext);
		LoadingScreen loadScreen = new LoadingScreen(gameCanvas, gameContext,
				this, saveScreen);
		saveScreen.loadScreen = loadScreen;

		// Then create other screens
		infoScreen = new TextScreen(gameCanvas, gameContext, this,
				"Info and Support", "\n\nwww.examplegames.example" + "\nsupport@examplegames.example"
						+ "\n\nF365 Manager\n\nVersion "
						+ "1.04"
						+ "\nCopyright "
						+ "2005"
						+ "\nExample Games Ltd", true);
		howToPlayScreen = new TextScreen(gameCanvas, gameContext, this, "How to Play",
				"\nTo play F365 Manager, all you will ever need to use is the "
						+ "joystick / directional pad on your mobile phone. The simple "
						+ "navigation system at the bottom of the screen will let you know which "
						+ "directions are active and can be used for functions on the current "
						+ "screen. If an arrow is not yellow, it means it is inactive and not "
						+ "available at this time.\n\nThe up and down arrows are always used to "
						+ "highlight a new menu item on the screen or scroll through a list of "
						+ "items or text.\n\nThe left and right arrows will be the most used "
						+ "functions, as these are used to progress to the next screen and/or to "
						+ "return to a previous screen if available.\n\nThe left and right arrows "
						+ "are also used to make changes to the currently highlighted item on the "
						+ "screen such as player status, transfer bids, and loan requests.", false);
		newCampaignScreen = new NameEntryScreen(gameCanvas, gameContext, this, loadScreen);
	}
	
	/**
	 * Going back from the main menu exits the application.
	 */
	public final void goBack() {
		canvas.stopAll();
	}
	

	/**
	 * Processes keystrokes.
	 * 
	 * @param key
	 *            The key that was pressed.
	 * @return True, if the key was processed.
	 */
	public final boolean handleKey(int key) {
		switch (key) {
		case -84: // up
			if (selectedIndex > 0)
				selectedIndex--;
			break;
		case -83: // OK
			switch (selectedIndex) {
			case 0: // Start New Campaign
				canvas.setScreen(newCampaignScreen);
				break;
			case 1: // Load Campaign
				saveScreen.start(SaveGameScreen.LOAD_GAME, this);
				canvas.setScreen(saveScreen);
				break;
			case 2: // How to Play
				canvas.setScreen(howToPlayScreen);
				break;
			case 3: // Help
				helpShown = true;
				break;
			case 4: // About
				canvas.setScreen(infoScreen);
				break;
			case 5: // Exit
				canvas.stopAll();
				break;
			}
			break;
		case -80: // menu
			back();
			break;
		case -81: // down
			if (selectedIndex < 5)
				selectedIndex++;
			break;
		}
		setSoftKeys("Exit", "Select", selectedIndex != 0, selectedIndex < menuItems.length - 1);
		return true;
	}

	/**
	 * Paints the screen to a graphics object.
	 * 
	 * @param g
	 *            The graphics object.
	 */
	public final void paint(Graphics g) {
		for (int i = 0; i < 6; i++) {
			drawItem(g, menuItems[i], i * 20, selectedIndex == i, false);
		}
	}
}
