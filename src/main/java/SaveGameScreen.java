import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import app.Team;
import app.TextMetrics;

/**
 * The screen that lets you save and load the game.
 * 
 */
final class SaveGameScreen extends Screen {
	private GameScreen returnScreen;

	/**
	 * The screen states.
	 */
	static final int CHOOSE_SLOT = -1, CONFIRM_DELETE = 7,
			DELETE_SLOT = 1, CONFIRM_OVERWRITE = 2, LOAD_GAME = 0, SAVE_ERROR = 4,
			SHOW_SAVED = 9, SAVE_GAME = 3, SAVING_DELAY = 8;

	/**
	 * The information about each slot.
	 */
	String[][] saveSlots = new String[2][];

	/**
	 * The selected slot.
	 */
	int selectedSlot;

	/**
	 * The current state.
	 */
	int state;

	/**
	 * The state the screen was started with.
	 */
	int startState;

	/**
	 * The choice made in a confirmation dialog (0 for OK, 1 for Cancel).
	 */
	int confirmChoice;

	/**
	 * Is there a memory error?
	 */
	boolean memoryError;

	/**
	 * The loading screen.
	 */
	public LoadingScreen loadScreen;

	/**
	 * The current campaign.
	 */
	Career campaign;

	/**
	 * An error message.
	 */
	String errorMessage;

	SaveGameScreen(GameCanvas gc, GameContext gameContext) {
		super(gc, gameContext, null, null, null, true, -1, null);
		gc.postAction(this, 100, 100);
		loadSlots(false);
	}

	public final void setCampaign(Career campaign) {
		this.campaign = campaign;
	}

	/**
	 * Adds a record to a record store.
	 * 
	 * @param rs
	 *            The record store to append to.
	 * @param record
	 *            The record to append.
	 * @throws RecordStoreException
	 */
	private static int appendRecord(RecordStore rs, String record)
			throws RecordStoreException {
		byte[] bytes = record.getBytes();
		return rs.addRecord(bytes, 0, bytes.length);
	}

	/**
	 * Closes a store that a failure may have left open; null or already closed is ignored.
	 */
	private static void closeOpenStore(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * Returns a number as a string with its English ordinal suffix (1st, 2nd,
	 * 3rd, 4th etc.)
	 * 
	 * @param number
	 *            The number.
	 * @return The ordinal string.
	 */
	private static String ordinalSuffix(int number) {
		if (number > 10 && number < 20)
			return number + "th";
		switch (number % 10) {
		case 1:
			return number + "st";
		case 2:
			return number + "nd";
		case 3:
			return number + "rd";
		default:
			return number + "th";
		}
	}

	/**
	 * Loads the save slot information.
	 * 
	 * @param fix
	 *            True, if a repair of the record stores has already been tried.
	 */
	private void loadSlots(boolean fix) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("BrightAI.Save", true);

			if (rs.getNumRecords() == 0) { // If first load
				for (int i = 0; i < 2; i++) {
					appendRecord(rs, "#");
				}
			}

			for (int i = 0; i < 2; i++) { // get slot info
				String si = new String(rs.getRecord(i + 1));
				saveSlots[i] = new String[5];
				for (int j = 0; j < 5; j++) {
					int p;
					if ((p = si.indexOf("\u00ac")) == -1) {
						saveSlots[i] = null;
						break;
					}
					saveSlots[i][j] = si.substring(0, p);
					si = si.substring(p + 1);
				}
				if (saveSlots[i] == null) { // remove corrupt files
					try {
						RecordStore.deleteRecordStore("BrightAI.SaveSlot" + i);
					} catch (RecordStoreException e) {
					}
				}
			}
			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
			// An open store cannot be deleted by the repair below.
			closeOpenStore(rs);

			if (fix) { // Has fix been tried?, can't fix, report
				memoryError = true;
				return;
			}

			errorMessage = rse.getMessage();

			// Delete any corrupt files
			for (int i = 0; i <= 2; i++) {
				try {
					RecordStore.deleteRecordStore(i == 2 ? "BrightAI.Save"
							: "BrightAI.SaveSlot" + i);
				} catch (RecordStoreException e) {
				}
			}

			loadSlots(true);
		}
	}

	/**
	 * Processes the back command.
	 */
	public final void goBack() {
		if (memoryError || state == LOAD_GAME || state == CHOOSE_SLOT) {
			canvas.setScreen(returnScreen);
		} else {
			switch (state) {
			case DELETE_SLOT:
				state = startState;
				break;
			case CONFIRM_OVERWRITE:
			case SAVE_ERROR:
			case SHOW_SAVED:
				state = CHOOSE_SLOT;
				break;
			case CONFIRM_DELETE:
				state = DELETE_SLOT;
				break;
			}
		}
		updateSoftKeys();
	}

	/**
	 * Called when the soft keys need to be updated.
	 */
	private void updateSoftKeys() {
		if (!memoryError
				&& (state == LOAD_GAME || state == CHOOSE_SLOT || state == DELETE_SLOT))
			setSoftKeys("Back", "Select", selectedSlot > 0, selectedSlot < 2
					+ (state == DELETE_SLOT ? -1 : 0));
		else if (state == CONFIRM_OVERWRITE || state == CONFIRM_DELETE)
			setSoftKeys("Back", "OK", confirmChoice == 1, confirmChoice == 0);
		else
			setSoftKeys("Back", "OK", false, false);
	}

	/**
	 * Starts the destination screen.
	 * 
	 * @param state
	 *            The initial state.
	 * @param returnScreen
	 *            The screen to return to. This must be another GameScreen.
	 */
	public final void start(int state, GameScreen returnScreen) {
		this.returnScreen = returnScreen;
		startState = state;
		this.state = state;
		selectedSlot = 0;
		updateSoftKeys();
		title = state == CHOOSE_SLOT ? "Save Game" : "Load Game";
	}

	/**
	 * Processes keystrokes.
	 * 
	 * @param key
	 *            The key that was pressed.
	 * @return True, if the key was processed.
	 */
	public final boolean handleKey(int key) {
		if (key == -80 || memoryError) { // menu key
			back();
		} else if (key == -83) { // OK key
			switch (state) {
			case CHOOSE_SLOT:
				confirmChoice = 1;
				if (selectedSlot == 2) {
					state = DELETE_SLOT;
					selectedSlot = 0;
				} else if (saveSlots[selectedSlot] == null) {
					state = SAVING_DELAY;
				} else {
					state = CONFIRM_OVERWRITE;
				}
				break;
			case LOAD_GAME:
				if (selectedSlot == 2) {
					state = DELETE_SLOT;
					selectedSlot = 0;
				} else if (saveSlots[selectedSlot] != null) {
					loadScreen.setSlot(selectedSlot);
					canvas.setScreen(loadScreen);
				}
				break;
			case DELETE_SLOT:
				confirmChoice = 1;
				if (saveSlots[selectedSlot] != null)
					state = CONFIRM_DELETE;
				break;
			case CONFIRM_OVERWRITE:
				state = confirmChoice == 1 ? CHOOSE_SLOT
						: SAVING_DELAY;
				break;
			case CONFIRM_DELETE:
				if (confirmChoice == 0) {
					saveSlots[selectedSlot] = null;
					try {
						RecordStore.deleteRecordStore("BrightAI.SaveSlot"
								+ selectedSlot);
					} catch (RecordStoreException e2) {
					}

					try {
						RecordStore rs = RecordStore.openRecordStore(
								"BrightAI.Save", false);
						if (rs != null) {
							rs.setRecord(selectedSlot + 1,
									new byte[] { '#' }, 0, 1);
							rs.closeRecordStore();
						}
					} catch (RecordStoreException e2) {
					}
				}
				state = DELETE_SLOT;
				break;
			default:
				back();
				break;
			}
		} else if (state == CHOOSE_SLOT || state == LOAD_GAME
				|| state == DELETE_SLOT) {
			if (key == -84 && selectedSlot > 0) { // up
				selectedSlot--;
			} else if (key == -81 // down
					&& selectedSlot < (state == CHOOSE_SLOT || state == LOAD_GAME
							? 2
							: 1)) {
				selectedSlot++;
			}
		} else if (state == CONFIRM_OVERWRITE || state == CONFIRM_DELETE) {
			if (key == -84) { // up
				confirmChoice = 0;
			} else if (key == -81) { // down
				confirmChoice = 1;
			}
		}
		updateSoftKeys();

		return true;
	}

	/**
	 * Fills a string with 0's on the left until it is as long as the width
	 * 
	 * @param number
	 *            The base number
	 * @param width
	 *            The width to make the string
	 * @return The string with padding
	 */
	private static String padLeft(int number, int width) {
		String s = "" + number;
		while (s.length() < width)
			s = "0" + s;
		return s;
	}

	/**
	 * Returns the code for a boolean value.
	 * 
	 * @param b
	 *            The boolean holding the value.
	 * @return The string code.
	 */
	private static String encodeFlag(boolean b) {
		if (b)
			return "T";
		else
			return "F";
	}

	/**
	 * Saves the current campaign to the selected slot when a save is pending.
	 * 
	 * @param tickId
	 *            The id of the timer event.
	 * @return True, if the save operation was performed.
	 */
	public final boolean onAction(int tickId) {
		if (state == SAVE_GAME) {
			// get team indexes
			int[] indexes = new int[40];
			for (int rank = campaign.divisions.length - 1; rank >= 0; rank--)
				for (int round = campaign.divisions[rank].length - 1; round >= 0; round--)
					indexes[campaign.divisions[rank][round].index] = rank * 10
							+ round;

			RecordStore rs = null;
			try {
				try {
					RecordStore.deleteRecordStore("BrightAI.SaveSlot"
							+ selectedSlot);
				} catch (RecordStoreException e2) {
				}

				rs = RecordStore.openRecordStore("BrightAI.SaveSlot"
						+ selectedSlot, true);

				// Save details
				String commercials = "";
				for (int i = 0; i < 5; i++)
					commercials += encodeFlag(campaign.commercialUsed[i]);
				appendRecord(rs, campaign.managerName + "\u00ac"
						+ campaign.userTeam.name + "\u00ac"
						+ campaign.userTeam.abbreviation + "\u00ac"
						+ campaign.ticketPrice + "\u00ac"
						+ campaign.winBonus + "\u00ac"
						+ campaign.homeCost + "\u00ac" + campaign.balance
						+ "\u00ac" + campaign.debt + "\u00ac"
						+ campaign.week + "\u00ac" + campaign.season
						+ "\u00ac" + campaign.trainingLevel
						+ "\u00ac" + campaign.rounds + "\u00ac"
						+ campaign.division + "\u00ac"
						+ campaign.userTeam.colour + "\u00ac"
						+ campaign.userTeam.customFormation + "\u00ac" + commercials
						+ encodeFlag(campaign.matchFixed));
				System.gc();

				// Save team details
				String playerRecord = "";
				for (int i = 0; i < campaign.teams.length; i++) {
					Team t = campaign.teams[i];
					String teamString = "" + (indexes[i] / 10);
					if (indexes[i] / 10 == campaign.division) {
						// Get tactics
						for (int j = 0; j < t.tactics.length; j++)
							if (t.tactics[j] == -1) {
								teamString += "-";
							} else {
								teamString += t.tactics[j];
							}
						// Get stats
						for (int j = 0; j < t.stats.length; j++)
							teamString += padLeft(t.stats[j], 3);
						// Get form
						for (int j = 0; j < t.form.length; j++)
							teamString += t.form[j];
					}
					playerRecord += teamString;
				}
				appendRecord(rs, playerRecord);
				System.gc();

				// Save players in sets of 60 so as not to waste heap space
				playerRecord = "";
				String record = "";
				for (int i = 0; i < campaign.players.length; i++) {
					record += padLeft(campaign.players[i].club.index, 2)
							+ campaign.players[i].weeksOut
							+ padLeft(campaign.players[i].rating - 1, 2)
							+ padLeft(campaign.players[i].age - 1, 2)
							+ campaign.players[i].position
							+ campaign.players[i].sharpness
							+ padLeft(campaign.players[i].energy, 3);
					if (campaign.players[i].club.isUser) {
						record += campaign.players[i].wage
								+ "\u00ac" + campaign.players[i].value
								+ "\u00ac"
								+ (campaign.players[i].bidder == null
										? "F"
										: padLeft(
												campaign.players[i].bidder.index,
												2)
												+ campaign.players[i].offer
												+ "\u00ac");
					} else if (campaign.freeAgents.contains(campaign.players[i])) {
						record += encodeFlag(campaign.players[i].listed);
						if (campaign.players[i].listed)
							record += campaign.players[i].offer
									+ "\u00ac"
									+ campaign.players[i].maxPrice
									+ "\u00ac";
					}
					if (i % 60 == 0) {
						playerRecord += record;
						record = "";
						System.gc();
					}
				}
				appendRecord(rs, playerRecord + record);

				rs.closeRecordStore();

				rs = RecordStore.openRecordStore("BrightAI.Save", true);

				String saveInfo;
				Calendar calendar = Calendar.getInstance();

				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					saveInfo = "Mon ";
					break;
				case Calendar.TUESDAY:
					saveInfo = "Tue ";
					break;
				case Calendar.WEDNESDAY:
					saveInfo = "Wed ";
					break;
				case Calendar.THURSDAY:
					saveInfo = "Thu ";
					break;
				case Calendar.FRIDAY:
					saveInfo = "Fri ";
					break;
				case Calendar.SATURDAY:
					saveInfo = "Sat ";
					break;
				default:
					saveInfo = "Sun ";
					break;
				}

				switch (calendar.get(Calendar.MONTH)) {
				case Calendar.JANUARY:
					saveInfo += "Jan";
					break;
				case Calendar.FEBRUARY:
					saveInfo += "Feb";
					break;
				case Calendar.MARCH:
					saveInfo += "Mar";
					break;
				case Calendar.APRIL:
					saveInfo += "Apr";
					break;
				case Calendar.MAY:
					saveInfo += "May";
					break;
				case Calendar.JUNE:
					saveInfo += "Jun";
					break;
				case Calendar.JULY:
					saveInfo += "Jul";
					break;
				case Calendar.AUGUST:
					saveInfo += "Aug";
					break;
				case Calendar.SEPTEMBER:
					saveInfo += "Sep";
					break;
				case Calendar.OCTOBER:
					saveInfo += "Oct";
					break;
				case Calendar.NOVEMBER:
					saveInfo += "Nov";
					break;
				default:
					saveInfo += "Dec";
					break;
				}

				saveInfo += " "
						+ padLeft(calendar.get(Calendar.DAY_OF_MONTH), 2)
						+ " "
						+ padLeft(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":"
						+ padLeft(calendar.get(Calendar.MINUTE), 2);

				// Compose information about the save
				for (int i = 0; i < 10; i++)
					if (campaign.divisions[campaign.division][i].isUser) {
						saveInfo = campaign.userTeam.name
								+ "\u00ac"
								+ "Season "
								+ (campaign.season + 1)
								+ " Week "
								+ campaign.week
								+ "\u00ac"
								+ ordinalSuffix(i + 1)
								+ " in the "
								+ LeagueTableScreen.divisionName(campaign.division)
								+ campaign.roundName + "\u00ac"
								+ "Saved: " + saveInfo + "\u00ac";
					}

				byte[] info = saveInfo.getBytes();
				rs.setRecord(selectedSlot + 1, info, 0, info.length);
				rs.closeRecordStore();

				state = SHOW_SAVED;
			} catch (RecordStoreException rse) {
				errorMessage = rse.getMessage();
				// The store left open by the failure is closed, or it cannot be deleted.
				closeOpenStore(rs);

				try {
					RecordStore.deleteRecordStore("BrightAI.SaveSlot"
							+ selectedSlot);
				} catch (RecordStoreException e1) {
				}

				try {
					rs = RecordStore.openRecordStore("BrightAI.Save",
							true);
					rs.setRecord(selectedSlot + 1, "#".getBytes(), 0, 1);
					rs.closeRecordStore();
				} catch (RecordStoreException e1) {
				}

				state = SAVE_ERROR;

				System.gc();
			}

			loadSlots(false);
			System.gc();
			return true;
		}
		return false;
	}

	/**
	 * Paints the screen to a graphics object.
	 * 
	 * @param g
	 *            The graphics object.
	 */
	public final void paint(Graphics g) {
		if (memoryError) {
			drawDialog(
					g,
					"Memory Error",
					"The game was unable to create any save slots, please ensure there is sufficient spare memory on the phone.\n\n"
							+ errorMessage, 0xFF0000);
		} else {
			context.bodyFont.drawString(g, "Select a slot to "
					+ (state == DELETE_SLOT || state == CONFIRM_DELETE
							? "delete:"
							: (startState == CHOOSE_SLOT ? "save:" : "load:")), canvas.width
					/ 2 - 84, 0, true);

			for (int i = 0; i < 2; i++) {
				int top = 1 + context.bodyFont.getHeight() + i * 34;

				g.setColor(i == selectedSlot
						? state == DELETE_SLOT || state == CONFIRM_DELETE
								? 0xEE0000
								: 0xFFCC00
						: 0x888888);

				if (i == selectedSlot)
					g.fillRect(canvas.width / 2 - 84, top, 168, 33);
				else
					g.drawRect(canvas.width / 2 - 84, top, 167, 32);

				if (saveSlots[i] == null) {
					TextMetrics font = i == selectedSlot
							&& state != DELETE_SLOT
							&& state != CONFIRM_DELETE
							? context.selectedFont
							: context.bodyFont;
					font.drawString(g, "Empty slot", canvas.width / 2, top + 12, false);
				} else {
					TextMetrics font = i == selectedSlot
							&& state != DELETE_SLOT
							&& state != CONFIRM_DELETE
							? context.selectedFont
							: context.bodyFont;
					for (int j = 0; j < saveSlots[i].length; j++)
						font.drawString(g, saveSlots[i][j], canvas.width / 2, top
								+ 1 + 6 * j, false);
				}
			}

			drawItem(g, "Delete save slot", 80, selectedSlot == 2, state == DELETE_SLOT
					|| state == CONFIRM_DELETE);

			switch (state) {
			case CONFIRM_OVERWRITE:
				drawDialog(g, "Saving", "Are you sure you want to overwrite this save game?", 0xFFC027, new String[] {
						"OK", "Cancel" }, confirmChoice);
				break;
			case CONFIRM_DELETE:
				drawDialog(g, "Deleting", "Are you sure you want to delete this save?", 0xFF0000, new String[] {
						"OK", "Cancel" }, confirmChoice);
				break;
			case SAVE_ERROR:
				drawDialog(g, "Saving Error",
						"An error occured when saving the game.\n\n"
								+ "Please insure you have enough free memory on your phone.\n\n"
								+ errorMessage, 0xFF0000);
				break;
			case SAVING_DELAY: // Delay to allow GUI to display "Saving ..."
				drawDialog(g, "Saving", "Saving game, please wait ...", 0xFFC027);
				state = SAVE_GAME;
				break;
			case SHOW_SAVED:
				drawDialog(g, "Saving Complete", "The campaign progress has been successfully saved.", 0xFFC027);
				break;
			}
		}
	}
}
