/*
 * Drives career setup as a stage machine that onAction steps through. Stage 1 reads teams from
 * /Teams.dat, stage 0 builds 120 players from two name resources, and stage 2 either opens the
 * main menu for a new game or moves on to loading. Stages 5, 3 and 4 then read records 1, 2 and 3
 * of a slot's record store. setClubInfo or setSlot must be called to pick the path; when a career
 * already exists, generation is skipped and stage -1 resets it in place or stage 5 loads over it.
 * The read helpers share the readPos cursor, and any exception ends in an error dialog whose keys
 * return to the back screen.
 */
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Player;
import app.Screen;
import app.Team;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Builds or loads a career one stage per onAction call, so the progress bar repaints between
 * stages.
 */
final class LoadingScreen extends Screen {

	private GameMenuScreen mainScreen;
	private GameScreen backScreen;
	Player[] players;
	private Team[] teams;
	private Team userTeam;
	private int progressDone;
	/**
	 * Number of stages on the chosen path; paint divides by it, so setClubInfo or setSlot must set
	 * it before painting.
	 */
	int progressTotal;
	/**
	 * Current onAction step: -1 resets, 1, 0 and 2 generate in that order, 5, 3 and 4 load in that
	 * order; paint maps it to a label.
	 */
	private int stage;
	String errorMessage;
	Career gameState;
	SaveGameScreen saveScreen;
	RecordStore store;
	Random rng;
	private InputStreamReader reader;
	private char[] buffer;
	/**
	 * Characters read but not yet returned by readLine; may hold several lines or only part of
	 * one.
	 */
	private String pending;
	Vector freeAgents;
	/**
	 * Save slot to load, or -1 for a new game; stage 2 checks it to decide whether loading follows
	 * generation.
	 */
	int slot;
	/**
	 * Cursor into the current record, shared by readDigits, readString and readInt; each loading
	 * stage resets it to 0 before reading.
	 */
	int readPos;
	/**
	 * Values read from record 1 in stage 5 and kept until stages 3 and 4 apply them.
	 */
	String savedFormation;
	int savedTrainingLevel;
	int savedRounds;

	/**
	 * Opens a classpath resource for readLine with an empty carry-over and a 100-char buffer;
	 * callers close reader when done.
	 */
	private void openResource(String path) throws IOException {
		InputStream stream = getClass().getResourceAsStream(path);
		reader = new InputStreamReader(stream);
		pending = "";
		buffer = new char[100];
	}

	// Returns the next line without its two-character line ending, or null at end of input
	private String readLine() throws IOException {
		int lineEnd;
		// Keep appending 100-char chunks until a newline appears; at end of input any remaining
		// text is returned as the last line.
		while ((lineEnd = pending.indexOf("\n")) == -1) {
			int count;
			if ((count = reader.read(buffer, 0, 100)) != -1) {
				pending += new String(buffer, 0, count);
			} else {
				if (pending.length() == 0)
					return null;
				String line = pending;
				pending = "";
				return line;
			}
		}

		// lineEnd - 1 drops the character before the newline, so "Ann\r\n" gives "Ann".
		String line = pending.substring(0, lineEnd - 1);
		pending = pending.substring(lineEnd + 1);
		return line;
	}

	LoadingScreen(GameCanvas canvas, GameContext context, GameScreen backScreen, SaveGameScreen saveScreen) {
		super(canvas, context, "Loading Game", null, null, false, 0, null);
		this.backScreen = backScreen;
		this.saveScreen = saveScreen;
		canvas.postAction(this, 829, 25);
		mainScreen = new GameMenuScreen(canvas, context, backScreen, saveScreen);
		// Fixed sizes: 120 players and 40 teams, placed four tiers of ten through divisions[i /
		// 10][i % 10].
		players = new Player[120];
		teams = new Team[40];
		freeAgents = new Vector();
	}

	/**
	 * Starts a new game for the named club: three stages when generating, one reset stage when a
	 * career exists. The names and colour are set after initGame, which creates userTeam on first
	 * use.
	 */
	final void setClubInfo(String managerName, String teamName, String abbreviation, int colour) {
		slot = -1;
		progressTotal = gameState == null ? 3 : 1;
		initGame();
		gameState.managerName = managerName;
		userTeam.name = teamName;
		userTeam.abbreviation = abbreviation;
		userTeam.colour = colour;
	}

	private void initGame() {
		System.gc();
		progressDone = 0;
		if (gameState == null) {
			userTeam = new Team(-1, "D", "D", 35, true, 0, freeAgents);
			gameState = new Career(teams, players, userTeam);
			// A fixed seed gives the same random sequence for every new career, so squads and club
			// choices repeat.
			rng = new Random(2023234L);
			stage = 1;
		} else {
			// An existing career skips generation: -1 resets it, 5 loads slot data over it.
			stage = slot == -1 ? -1 : 5;
		}
		errorMessage = null;
		// Soft keys stay hidden while loading; showError brings them back.
		setSoftKeys(null, null, false, false);
	}

	final void setSlot(int slot) {
		this.slot = slot;
		progressTotal = gameState == null ? 5 : 3;
		initGame();
	}

	private void showError(String message) {
		this.errorMessage = message;
		setSoftKeys("Back", "OK", false, false);
	}

	@Override
	public final boolean handleKey(int keyCode) {
		// Either of the codes -80 and -83 leaves, and only once an error is showing; all other
		// keys are ignored.
		if (errorMessage != null && (keyCode == -80 || keyCode == -83)) {
			canvas.setScreen(backScreen);
		}
		return false;
	}

	@Override
	public final void paint(Graphics graphics) {
		int top = (canvas.height - 48) / 2 - 20;
		String label;
		switch (stage) {
			case -1:
				label = "Reseting game";
				break;
			case 0:
				label = "Creating players";
				break;
			case 1:
				label = "Creating teams";
				break;
			case 2:
				label = "Creating season";
				break;
			case 3:
				label = "Loading teams";
				break;
			case 4:
				label = "Loading players";
				break;
			default:
				label = "Configuring your team";
		}
		context.bodyFont.drawString(graphics, label, canvas.width / 2, top - 10, false);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(canvas.width / 2 - 61, top, 122, 9);
		graphics.setColor(0xECBF25);
		// Bar width scales 0..120 by progressDone / progressTotal; with total 3 and done 1 it is
		// 40 pixels.
		graphics.fillRect(canvas.width / 2 - 60, top + 1, progressDone * 120 / progressTotal, 7);
		context.selectedFont.drawString(graphics, "Progress " + progressDone * 100 / progressTotal + "%", canvas.width / 2, top + 1, false);
		if (errorMessage != null) {
			drawDialog(graphics, "Loading Error", errorMessage, 0xFF0000);
		}
	}

	// Reads a fixed-width decimal number of the given digit count
	private int readDigits(byte[] bytes, int digitCount) {
		int value = 0;
		for (int count = digitCount; count > 0; --count) {
			int digit;
			// A byte outside '0'..'9' throws, which onAction turns into the error dialog.
			if ((digit = bytes[readPos++] - '0') < 0 || digit > 9) {
				throw new NumberFormatException("Input data not a number: " + digit + " " + (char) (digit + '0'));
			}
			// Multiplies by 10 once per remaining digit, so digitCount 3 on "042" gives 0 + 40 + 2
			// = 42.
			for (int pos = count; pos > 1; --pos) {
				digit *= 10;
			}
			value += digit;
		}
		return value;
	}

	// Reads bytes up to the -84 separator
	private String readString(byte[] bytes) {
		int start = readPos;
		while (bytes[readPos++] != -84);
		// The length excludes the separator; readPos is left just past it. A missing separator
		// throws, and onAction reports that.
		return new String(bytes, start, readPos - start - 1);
	}

	/**
	 * Like readString, but parses the text as a decimal int; malformed text throws
	 * NumberFormatException.
	 */
	private int readInt(byte[] bytes) {
		int start = readPos;
		while (bytes[readPos++] != -84);
		return Integer.parseInt(new String(bytes, start, readPos - start - 1));
	}

	@Override
	public final boolean onAction(int ticks) {
		// While an error dialog is up no stage runs, but true is still returned.
		if (errorMessage == null) {
			byte[] record;
			try {
				switch (stage) {
					case -1:
						// Resets the career, rebuilds divisions in team-index order, resets every
						// player, then resets the career again and opens the main menu.
						gameState.reset();
						for (int i = 0; i < teams.length; ++i) {
							teams[i].reset();
							gameState.divisions[i / 10][i % 10] = teams[i];
						}
						for (int i = 0; i < players.length; ++i) {
							players[i].reset(gameState.freeAgents);
						}
						gameState.reset();
						mainScreen.setSeason(gameState, true);
						canvas.setScreen(mainScreen);
						break;
					case 0:
						// Names are drawn without replacement, so the 120 names read here cover
						// the 120 players exactly.
						Vector names = new Vector();
						openResource("/PlayerNames.txt");
						for (int i = 0; i < 120; ++i) {
							names.addElement(readLine());
						}
						reader.close();
						System.gc();
						openResource("/CompNames.txt");
						// The 200 lines from /CompNames.txt go into the freeAgents field, the same
						// Vector passed to userTeam and to every generated Team.
						for (int i = 0; i < 200; ++i) {
							freeAgents.addElement(readLine());
						}
						reader.close();
						System.gc();
						for (int i = 0; i < 20; ++i) {
							// The user's 20 players use the club strength; position (i + 4) / 6
							// gives 0 for i 0-1, 1 for 2-7, 2 for 8-13 and 3 for 14-19.
							players[i] = createPlayer(userTeam.strength, (i + 4) / 6, names);
							players[i].join(userTeam, i, gameState.freeAgents);
						}
						System.gc();
						for (int i = 20; i < 120; ++i) {
							// Base value rises by 7 per block of ten: i 20-29 gives 37, 90-99
							// gives 86, and 100-119 are capped at 92. Position (i % 10 + 2) / 3
							// gives 0, then 1, 2 and 3 for units 1-3, 4-6 and 7-9.
							int value = Math.min(37 + (i / 10 - 2) % 10 * 7, 92);
							players[i] = createPlayer(value, (Math.abs(i % 10) + 2) / 3, names);
							Team.addToList(players[i], gameState.freeAgents);
							// Each generated player is first listed as a free agent, then joins
							// the club Career.chooseClub picks for his rating.
							players[i].join(Career.chooseClub(rng, gameState.divisions, userTeam, players[i].rating), i, gameState.freeAgents);
							if (i % 20 == 0) {
								System.gc();
							}
						}
						stage = 2;
						break;
					case 1:
						// Each /Teams.dat line has three '#'-separated fields: name, abbreviation
						// and a number passed to the Team constructor.
						String[] fields = new String[3];
						int colourIndex = 0;
						openResource("/Teams.dat");
						for (int i = 0; i < teams.length; ++i) {
							splitFields(readLine(), fields);
							Team team;
							// The matching line is filled by the prebuilt userTeam, which keeps
							// its object but takes that line's index.
							if (fields[0].equals("AFC Wimbledon")) {
								userTeam.index = i;
								team = userTeam;
							} else {
								// Strip colours cycle through Team.stripColours, counting only
								// non-user teams.
								team = new Team(i, fields[0], fields[1], Integer.parseInt(fields[2]), false, Team.stripColours[colourIndex++ % Team.stripColours.length], freeAgents);
							}
							teams[i] = team;
							gameState.divisions[i / 10][i % 10] = team;
						}
						reader.close();
						// Players are created after teams because they join teams through
						// divisions.
						stage = 0;
						break;
					case 2:
						// With a slot chosen, loading stage 5 follows generation on the next call.
						stage = 5;
						if (slot == -1) {
							gameState.reset();
							mainScreen.setSeason(gameState, true);
							canvas.setScreen(mainScreen);
						}
						break;
					case 3:
						int[] counts = new int[4];
						readPos = 0;
						// Each team has a tier digit; teams in the user's tier also have tactics
						// digits ('-' gives -1), 3-digit stats and one form character per
						// result.
						record = store.getRecord(2);
						for (int i = 0; i < counts.length; ++i) {
							counts[i] = 0;
						}
						for (int i = 0; i < teams.length; ++i) {
							int tier = readDigits(record, 1);
							// counts holds the next free place in each tier, so teams fill their
							// saved tier in team-index order.
							gameState.divisions[tier][counts[tier]++] = teams[i];
							if (tier == gameState.division) {
								for (int j = 0; j < teams[i].tactics.length; ++j) {
									if (record[readPos] == '-') {
										teams[i].tactics[j] = -1;
										// A '-' tactic digit also reattaches the formation string
										// saved in record 1 to the user team.
										gameState.userTeam.customFormation = savedFormation;
										++readPos;
									} else {
										teams[i].tactics[j] = readDigits(record, 1);
									}
								}
								for (int j = 0; j < teams[i].stats.length; ++j) {
									teams[i].stats[j] = readDigits(record, 3);
								}
								for (int j = 0; j < teams[i].form.length; ++j) {
									teams[i].form[j] = new String(record, readPos++, 1);
								}
							}
						}
						gameState.setTier(gameState.division);
						stage = 4;
						break;
					case 4:
						readPos = 0;
						// Per player: 2-digit team index, then weeksOut, rating, age, position,
						// sharpness and energy; user players add wage, value and a bid ('F' for
						// none), and free agents add a 'T' flag with offer and maxPrice.
						record = store.getRecord(3);
						for (int i = 0; i < players.length; ++i) {
							int teamIndex = readDigits(record, 2);
							// Keeps the free-agent list in step with the saved club: leaving the
							// user's club lists the player, joining it removes him.
							if (players[i].club.isUser && !teams[teamIndex].isUser) {
								Team.addToList(players[i], gameState.freeAgents);
							} else if (gameState.freeAgents.contains(players[i]) && teams[teamIndex].isUser) {
								gameState.freeAgents.removeElement(players[i]);
							}
							// The player leaves his current squad before joining the saved one, so
							// he is not left in both.
							players[i].club.players.removeElement(players[i]);
							Team.addToList(players[i], teams[teamIndex].players);
							players[i].club = teams[teamIndex];
							players[i].weeksOut = readDigits(record, 1);
							// Rating and age are stored one lower: "09" gives 10.
							players[i].rating = readDigits(record, 2) + 1;
							players[i].age = readDigits(record, 2) + 1;
							players[i].position = readDigits(record, 1);
							players[i].sharpness = readDigits(record, 1);
							players[i].energy = readDigits(record, 3);
							if (players[i].club.isUser) {
								players[i].wage = readInt(record);
								players[i].value = readInt(record);
								// 'F' means no bid; otherwise a 2-digit bidding team index and the
								// offer follow.
								if (record[readPos] == 'F') {
									players[i].bidder = null;
									++readPos;
								} else {
									players[i].bidder = teams[readDigits(record, 2)];
									players[i].offer = readInt(record);
								}
							} else if (gameState.freeAgents.contains(players[i])) {
								players[i].listed = record[readPos++] == 'T';
								if (players[i].listed) {
									players[i].wage = readInt(record);
									players[i].maxPrice = readInt(record);
									// A listed free agent's offer starts equal to his wage.
									players[i].offer = players[i].wage;
								}
							}
							if (i % 20 == 0) {
								System.gc();
							}
						}
						store.closeRecordStore();
						// The wage bill is not saved; it is summed again from the user squad.
						gameState.wages = 0;
						for (int i = 0; i < gameState.userTeam.players.size(); ++i) {
							gameState.wages += ((Player) gameState.userTeam.players.elementAt(i)).wage;
						}
						gameState.restore(savedTrainingLevel, savedRounds);
						gameState.refresh();
						gameState.setTier(gameState.division);
						for (int i = 0; i < teams.length; ++i) {
							teams[i].refreshSquad(false);
							if (i % 5 == 0) {
								System.gc();
							}
						}
						mainScreen.setSeason(gameState, false);
						canvas.setScreen(mainScreen);
						break;
					case 5:
						readPos = 0;
						// Opens the slot store without creating it; a missing slot throws, and the
						// catch shows it as a load error.
						store = RecordStore.openRecordStore("BrightAI.SaveSlot" + slot, false);
						record = store.getRecord(1);
						// Record 1 fields are read in a fixed order, each string and int ended by
						// the -84 separator; reading them in another order shifts every later
						// field.
						gameState.managerName = readString(record);
						gameState.userTeam.name = readString(record);
						gameState.userTeam.abbreviation = readString(record);
						gameState.ticketPrice = readInt(record);
						gameState.winBonus = readInt(record);
						gameState.homeCost = readInt(record);
						gameState.balance = readInt(record);
						gameState.debt = readInt(record);
						gameState.week = readInt(record);
						gameState.season = readInt(record);
						// The round name comes from the slot list in saveScreen, not from the
						// record.
						gameState.roundName = "¬" + saveScreen.saveSlots[slot][3];
						savedTrainingLevel = readInt(record);
						savedRounds = readInt(record);
						gameState.division = readInt(record);
						gameState.userTeam.colour = readInt(record);
						savedFormation = readString(record);
						// Five flag bytes follow, 'T' meaning true, then one more for matchFixed;
						// readPos is not moved past that last byte.
						for (int i = 0; i < 5; ++i) {
							gameState.commercialUsed[i] = record[readPos++] == 'T';
						}
						gameState.matchFixed = record[readPos] == 'T';
						stage = 3;
				}
				// Counts the finished stage, even when the stage has already switched screens.
				++progressDone;
			} catch (Exception exception) {
				System.out.println(exception.getMessage());
				exception.printStackTrace();
				// Closes the store opened in stage 5 before showing the error; a failure to close
				// is ignored.
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (RecordStoreException recordStoreException) {

					}
				}
				showError(
						"An error occured when loading the data files.\n\n" + exception.getMessage());
			}
		}
		System.gc();
		return true;
	}

	/**
	 * Picks a random unused name and removes it so it is not drawn again. The value is offset by
	 * -7..7 (nextInt() % 8) and clamped to 10..100.
	 */
	private Player createPlayer(int value, int position, Vector names) {
		int index = Math.abs(rng.nextInt() % names.size());
		String name = (String) names.elementAt(index);
		names.removeElementAt(index);
		return new Player(name, Math.max(Math.min(value + rng.nextInt() % 8, 100), 10), position);
	}

	/**
	 * Each of the first n-1 fields ends at the next '#' and the last takes the rest, so "A#B#7"
	 * gives "A", "B" and "7". A line with too few '#' throws, and onAction catches it.
	 */
	private static void splitFields(String line, String[] fields) {
		int start = -1;
		for (int i = 0; i < fields.length - 1; ++i) {
			fields[i] = line.substring(start + 1, start = line.indexOf("#", start + 1));
		}
		fields[fields.length - 1] = line.substring(start + 1);
	}
}
