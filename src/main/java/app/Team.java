package app;

import java.util.Random;
import java.util.Vector;

/**
 * A club: its squad, tactics, league record and line-up counts. Lines and positions are 0
 * goalkeeper, 1 defence, 2 midfield, 3 attack.
 */
public final class Team {
	public static Random random = new Random();

	/**
	 * Strip colours offered on the name screen, which starts at index 3.
	 */
	public static final int[] stripColours = {0xFF0000, 0x0000FF, 0xFFFFFF, 0x00A000, 0xFFFF00,
			0xFF8000, 0x8000C0, 0x00C0FF};

	public static final String[] TACTIC_LABELS = {"Formation", "Style", "Passing", "Tackling",
			"Pressing", "Offside Trap"};

	/**
	 * Options per tactic. Row sizes match MatchSimulator's tables: style 6, passing 5, tackling 3,
	 * pressing and offside trap 2 (option 0 is the one tested).
	 */
	public static final String[][] TACTIC_OPTIONS = {
			{"3-4-3", "3-5-2", "4-2-4", "4-3-3", "4-4-2", "4-5-1", "5-3-2", "5-4-1"},
			{"Long Ball", "Cautious", "Defensive", "Balanced", "Attacking", "All Out"},
			{"Direct", "Short", "Forward", "Mixed", "Possession"},
			{"Soft", "Normal", "Hard"},
			{"High", "Low"},
			{"On", "Off"}};

	/**
	 * 4-4-2 with the middle options. Each value is one digit, as saved.
	 */
	private static final int[] DEFAULT_TACTICS = {4, 3, 3, 1, 1, 1};

	/**
	 * The row in Teams.dat and in Career.teams.
	 */
	public int index;
	public String name;
	public String abbreviation;
	/**
	 * Level of the club, and the rating of its generated reserves.
	 */
	public int strength;
	public boolean isUser;
	/**
	 * Played by the computer.
	 */
	public boolean boosted;
	public int colour;
	/**
	 * The colour shown on the fixtures screen, changed when both sides share one.
	 */
	public int displayColour;
	public Vector players = new Vector();
	/**
	 * Names for generated reserves.
	 */
	public Vector reserveNames;
	/**
	 * The chosen option of each TACTIC_OPTIONS row; -1 in [0] means customFormation.
	 */
	public int[] tactics = new int[6];
	/**
	 * The tactics before the match, restored after it.
	 */
	public int[] lineupBackup = new int[6];
	/**
	 * "d-m-a", used when tactics[0] is -1.
	 */
	public String customFormation;
	/**
	 * The last five results, oldest first: "W", "D", "L", or "-" before any.
	 */
	public String[] form = new String[5];
	/**
	 * 0 won, 1 lost, 2 drawn, 3 scored, 4 points, 5 away goals, 6 conceded.
	 */
	public int[] stats = new int[7];
	/**
	 * Line weights in tenths.
	 */
	public int[] weights = {10, 10, 10, 10};
	/**
	 * Playing players by slot.
	 */
	public int[] lineCounts = new int[4];
	/**
	 * Playing players by position.
	 */
	public int[] positionCounts = new int[4];
	public int playersOnPitch;
	public int subCount;
	public int subsUsed;

	private boolean inMatch;

	public Team(int index, String name, String abbreviation, int strength, boolean isUser, int colour,
			Vector reserveNames) {
		this.index = index;
		this.name = name;
		this.abbreviation = abbreviation;
		this.strength = strength;
		this.isUser = isUser;
		this.colour = colour;
		this.reserveNames = reserveNames;
		boosted = !isUser;
		displayColour = colour;
		reset();
	}

	/**
	 * Back to the new-career state, with an empty squad.
	 */
	public void reset() {
		players.removeAllElements();
		clearRecord();
		for (int i = 0; i < tactics.length; i++) {
			tactics[i] = DEFAULT_TACTICS[i];
			lineupBackup[i] = DEFAULT_TACTICS[i];
		}
		customFormation = "4-4-2";
		for (int i = 0; i < 4; i++) {
			weights[i] = 10;
			lineCounts[i] = 0;
			positionCounts[i] = 0;
		}
		playersOnPitch = 0;
		subCount = 0;
		subsUsed = 0;
		inMatch = false;
	}

	/**
	 * Zeroes the league stats and blanks the form.
	 */
	private void clearRecord() {
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		for (int i = 0; i < form.length; i++) {
			form[i] = "-";
		}
	}

	/**
	 * Adds the player to the list; callers remove him from his old one.
	 */
	public static void addToList(Player p, Vector v) {
		v.addElement(p);
	}

	/**
	 * Players wanted per line, {1, d, m, a}, from the formation.
	 */
	public int[] countPositions() {
		String formation = tactics[0] == -1 ? customFormation : TACTIC_OPTIONS[0][tactics[0]];
		int[] counts = new int[4];
		counts[0] = 1;
		int line = 1;
		for (int i = 0; i < formation.length() && line < 4; i++) {
			char c = formation.charAt(i);
			if (c == '-') {
				line++;
			} else {
				counts[line] = counts[line] * 10 + (c - '0');
			}
		}
		return counts;
	}

	/**
	 * Fills every line short of the formation with the fittest good player of that position who
	 * is resting or on the bench, or else with a generated reserve.
	 */
	public void fillLineup() {
		fillLineup(true);
	}

	/**
	 * fillLineup without reserves leaves a line short when its fit players run out.
	 */
	public void fillLineup(boolean reserves) {
		applyChanges();
		int[] wanted = countPositions();
		for (int line = 0; line < 4; line++) {
			for (int n = lineCounts[line]; n < wanted[line]; n++) {
				Player best = null;
				for (int i = 0; i < players.size(); i++) {
					Player p = (Player) players.elementAt(i);
					if (p.position == line && (p.status == 0 || p.status == 2) && !p.subbedOff
							&& (best == null || p.rating * p.energy > best.rating * best.energy)) {
						best = p;
					}
				}
				if (best == null && !reserves) {
					break;
				} else if (best == null) {
					best = new Player((String) reserveNames.elementAt(Math.abs(random.nextInt() % reserveNames.size())),
							strength, line);
					best.generated = true;
					addToList(best, players);
				}
				best.status = 1;
				best.slot = line;
			}
		}
		applyChanges();
	}

	/**
	 * A computer team rests everyone fit and picks a fresh line-up (generated reserves stay in
	 * the squad for later weeks); the user's team is only recounted.
	 */
	public void refreshSquad(boolean flag) {
		if (isUser) {
			applyChanges();
			return;
		}
		for (int i = 0; i < players.size(); i++) {
			Player p = (Player) players.elementAt(i);
			if (p.status != 3 && p.status != 4) {
				p.status = 0;
			}
			p.bookings = 0;
			p.subbedOff = false;
		}
		subsUsed = 0;
		fillLineup();
	}

	public void refreshSquad() {
		refreshSquad(false);
	}

	public void setStrength(int s) {
		strength = s;
	}

	/**
	 * Recounts the playing and substitute players after status or slot changes.
	 */
	public void applyChanges() {
		playersOnPitch = 0;
		subCount = 0;
		for (int i = 0; i < 4; i++) {
			lineCounts[i] = 0;
			positionCounts[i] = 0;
		}
		for (int i = 0; i < players.size(); i++) {
			Player p = (Player) players.elementAt(i);
			if (p.status == 1) {
				playersOnPitch++;
				lineCounts[p.slot]++;
				positionCounts[p.position]++;
			} else if (p.status == 2) {
				subCount++;
			}
		}
	}

	/**
	 * {keeper, defence, midfield, attack}, 0..100: the average rating of the players in each
	 * line, scaled by energy, a player out of position counting three quarters. An empty line
	 * gives 0.
	 */
	public int[] computeStats() {
		int[] sums = new int[4];
		int[] counts = new int[4];
		for (int i = 0; i < players.size(); i++) {
			Player p = (Player) players.elementAt(i);
			if (p.status == 1) {
				int r = p.rating * (70 + p.energy * 30 / 100) / 100;
				if (p.slot != p.position) {
					r = r * 3 / 4;
				}
				sums[p.slot] += r;
				counts[p.slot]++;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (counts[i] != 0) {
				sums[i] /= counts[i];
			}
		}
		return sums;
	}

	/**
	 * computeStats per line in twelfths of strength, at least 1: ratings()[i] * strength / 12
	 * gives the line figure back.
	 */
	public int[] ratings() {
		int[] values = computeStats();
		for (int i = 0; i < 4; i++) {
			values[i] = Math.max(1, values[i] * 12 / Math.max(strength, 1));
		}
		return values;
	}

	public void setInMatch(boolean inMatch) {
		this.inMatch = inMatch;
	}

	/**
	 * Gives every player back some energy at half time.
	 */
	public void recover(boolean halfTime) {
		for (int i = 0; i < players.size(); i++) {
			Player p = (Player) players.elementAt(i);
			p.energy = Math.min(p.energy + 10, 100);
		}
	}

	/**
	 * The name, or the abbreviation where the name is too wide.
	 */
	public String fitName(TextMetrics font, int maxWidth) {
		return font.stringWidth(name) <= maxWidth ? name : abbreviation;
	}
}
