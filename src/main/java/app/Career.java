package app;

import java.util.Random;
import java.util.Vector;

/**
 * A career: the league, the user's club and its money, the week's fixtures and the transfer
 * market. Divisions run from 0 (top) to 3 (bottom); only the user's division plays.
 */
public final class Career {
	public String managerName;
	public Team userTeam;
	/**
	 * All 40 clubs, in Teams.dat order.
	 */
	public Team[] teams;
	/**
	 * The 120 players of a new career; generated reserves are not among them.
	 */
	public Player[] players;
	/**
	 * Ten clubs per division; the user's division is kept in table order.
	 */
	public Team[][] divisions;
	/**
	 * This week's five matches, home team first.
	 */
	public Team[][] fixtures;
	/**
	 * The season's 18 rounds, each five home/away pairs in a row.
	 */
	public Team[][] schedule;
	/**
	 * Every player not in the user's squad; Player.listed marks those for sale this week.
	 */
	public Vector freeAgents;
	public int balance;
	public int debt;
	public int ticketPrice;
	public int winBonus;
	/**
	 * Stadium costs of each home match.
	 */
	public int homeCost;
	/**
	 * The user's wage bill, paid every match.
	 */
	public int wages;
	public int division;
	public int week;
	public int season;
	public boolean[] commercialUsed;
	public boolean matchFixed;
	/**
	 * Tail of the save slot's third info line; starts with the field separator.
	 */
	public String roundName;
	public int trainingLevel;
	public int rounds;
	public int progress;

	/**
	 * The arrays are filled by the caller after this.
	 */
	public Career(Team[] teams, Player[] players, Team userTeam) {
		this.teams = teams;
		this.players = players;
		this.userTeam = userTeam;
		divisions = new Team[4][10];
		freeAgents = new Vector();
		commercialUsed = new boolean[5];
	}

	/**
	 * Starts a career on the current clubs and players: money, week, tables, fixtures, line-ups
	 * and the first market.
	 */
	public void reset() {
		balance = 100000;
		debt = 0;
		season = 0;
		week = 1;
		for (int d = 0; d < divisions.length; d++) {
			for (int i = 0; i < divisions[d].length; i++) {
				if (divisions[d][i] == userTeam) {
					division = d;
				}
			}
		}
		ticketPrice = 6 + 2 * (3 - division);
		winBonus = 750;
		homeCost = 2500;
		for (int i = 0; i < commercialUsed.length; i++) {
			commercialUsed[i] = false;
		}
		matchFixed = false;
		roundName = "\u00ac";
		trainingLevel = 0;
		rounds = 0;
		clearRecords();
		wages = 0;
		for (int i = 0; i < userTeam.players.size(); i++) {
			wages += ((Player) userTeam.players.elementAt(i)).wage;
		}
		rebuildFixtures();
		for (int i = 0; i < teams.length; i++) {
			if (teams[i] != userTeam) {
				teams[i].refreshSquad();
			}
		}
		for (int i = 0; i < userTeam.players.size(); i++) {
			Player p = (Player) userTeam.players.elementAt(i);
			if (p.status == 1 || p.status == 2) {
				p.status = 0;
			}
		}
		userTeam.fillLineup();
		updateMarket();
	}

	/**
	 * Moves to the next week: fixtures, table order, recovery, computer line-ups and the market.
	 */
	public void advanceWeek() {
		week++;
		setFixtures();
		resetDivision(division);
		for (int t = 0; t < teams.length; t++) {
			Vector squad = teams[t].players;
			for (int i = 0; i < squad.size(); i++) {
				Player p = (Player) squad.elementAt(i);
				if (p.weeksOut > 0) {
					p.weeksOut--;
				}
				if (p.weeksOut == 0 && (p.status == 3 || p.status == 4)) {
					p.status = 0;
				}
				p.energy = Math.min(p.energy + 25, 100);
				p.bookings = 0;
				p.subbedOff = false;
				p.onPitch = false;
			}
			teams[t].refreshSquad();
		}
		updateMarket();
	}

	/**
	 * The weekly market. Listed pool players are withdrawn or get cheaper, others are listed now
	 * and then, and clubs bid for the user's players.
	 */
	private void updateMarket() {
		for (int i = 0; i < freeAgents.size(); i++) {
			Player p = (Player) freeAgents.elementAt(i);
			if (p.listed) {
				if (roll(3)) {
					p.listed = false;
				} else {
					// 5 to 10% off the asking price.
					p.offer = Math.max(p.offer * (90 + Math.abs(Team.random.nextInt() % 6)) / 100, 1);
				}
			} else if (roll(6)) {
				p.listed = true;
				p.offer = p.value * (100 + Math.abs(Team.random.nextInt() % 50)) / 100;
				p.maxPrice = p.offer;
			}
		}
		for (int i = 0; i < userTeam.players.size(); i++) {
			Player p = (Player) userTeam.players.elementAt(i);
			if (p.bidder != null && roll(2)) {
				p.bidder = null;
			} else if (p.bidder == null && roll(8)) {
				Team club;
				do {
					club = teams[Math.abs(Team.random.nextInt() % teams.length)];
				} while (club == userTeam || club.isUser);
				p.bidder = club;
				p.offer = p.value * (80 + Math.abs(Team.random.nextInt() % 40)) / 100;
				p.maxPrice = p.value;
			}
		}
	}

	/**
	 * True one time in n.
	 */
	private static boolean roll(int n) {
		return Math.abs(Team.random.nextInt() % n) == 0;
	}

	/**
	 * Puts a division in table order: points, then goal difference, then goals scored, highest
	 * first. Equal clubs keep their order; the stats are kept.
	 */
	public void resetDivision(int d) {
		Team[] table = divisions[d];
		for (int i = 1; i < table.length; i++) {
			Team team = table[i];
			int j = i - 1;
			while (j >= 0 && ranksAbove(team, table[j])) {
				table[j + 1] = table[j];
				j--;
			}
			table[j + 1] = team;
		}
	}

	private static boolean ranksAbove(Team a, Team b) {
		if (a.stats[4] != b.stats[4]) {
			return a.stats[4] > b.stats[4];
		}
		int difference = (a.stats[3] - a.stats[6]) - (b.stats[3] - b.stats[6]);
		if (difference != 0) {
			return difference > 0;
		}
		return a.stats[3] > b.stats[3];
	}

	/**
	 * Week 1 of a new season with clean tables.
	 */
	public void startNewSeason() {
		week = 1;
		clearRecords();
	}

	private void clearRecords() {
		for (int t = 0; t < teams.length; t++) {
			for (int i = 0; i < teams[t].stats.length; i++) {
				teams[t].stats[i] = 0;
			}
			for (int i = 0; i < teams[t].form.length; i++) {
				teams[t].form[i] = "-";
			}
		}
	}

	/**
	 * A double round robin of the user's division, built from its clubs in index order (so a
	 * loaded career gets the same schedule) with the circle method. The second half repeats the
	 * first with home and away swapped. Then this week's fixtures.
	 */
	public void rebuildFixtures() {
		Team[] order = new Team[divisions[division].length];
		for (int i = 0; i < order.length; i++) {
			Team team = divisions[division][i];
			int j = i - 1;
			while (j >= 0 && order[j].index > team.index) {
				order[j + 1] = order[j];
				j--;
			}
			order[j + 1] = team;
		}
		int n = order.length;
		int half = n - 1;
		schedule = new Team[2 * half][n];
		for (int r = 0; r < half; r++) {
			for (int k = 0; k < n / 2; k++) {
				Team a = order[k];
				Team b = order[n - 1 - k];
				// The fixed club alternates home and away by round, the other pairs by place,
				// which gives every club four or five home games in each half.
				if ((k == 0 ? r : k) % 2 == 1) {
					Team swap = a;
					a = b;
					b = swap;
				}
				schedule[r][2 * k] = a;
				schedule[r][2 * k + 1] = b;
				schedule[r + half][2 * k] = b;
				schedule[r + half][2 * k + 1] = a;
			}
			// Keeps the first club fixed and rotates the others one place.
			Team last = order[n - 1];
			for (int i = n - 1; i > 1; i--) {
				order[i] = order[i - 1];
			}
			order[1] = last;
		}
		setFixtures();
	}

	/**
	 * Copies this week's round of the schedule into fixtures.
	 */
	private void setFixtures() {
		Team[] round = schedule[Math.max(Math.min(week, schedule.length), 1) - 1];
		fixtures = new Team[round.length / 2][2];
		for (int k = 0; k < fixtures.length; k++) {
			fixtures[k][0] = round[2 * k];
			fixtures[k][1] = round[2 * k + 1];
		}
	}

	/**
	 * Makes t the user's division: its table order and fixtures.
	 */
	public void setTier(int t) {
		division = t;
		resetDivision(t);
		rebuildFixtures();
	}

	public void restore(int trainingLevel, int rounds) {
		this.trainingLevel = trainingLevel;
		this.rounds = rounds;
	}

	/**
	 * Re-derives the user's squad after a load, which does not save status or a bid's limit:
	 * players still out are injured, the others who were out are fit again, and a bid is
	 * measured against the player's value, as the market makes it.
	 */
	public void refresh() {
		for (int i = 0; i < userTeam.players.size(); i++) {
			Player p = (Player) userTeam.players.elementAt(i);
			p.maxPrice = p.value;
			if (p.weeksOut > 0) {
				if (p.status != 3 && p.status != 4) {
					p.status = 3;
				}
			} else if (p.status == 3 || p.status == 4) {
				p.status = 0;
			}
		}
		userTeam.applyChanges();
		// A first load comes after a career built without line-ups: the user's is picked then,
		// from his own players; reserves are called up only at kick-off.
		if (userTeam.playersOnPitch == 0) {
			userTeam.fillLineup(false);
		}
	}

	/**
	 * Chooses a computer club of the grid for a new player: of two drawn at random, the one whose
	 * strength is nearer his rating.
	 */
	public static Team chooseClub(Random rng, Team[][] grid, Team userTeam, int rating) {
		Team first = drawTeam(rng, grid, userTeam);
		Team second = drawTeam(rng, grid, userTeam);
		return Math.abs(second.strength - rating) < Math.abs(first.strength - rating) ? second : first;
	}

	private static Team drawTeam(Random rng, Team[][] grid, Team userTeam) {
		Team team;
		do {
			Team[] division = grid[Math.abs(rng.nextInt() % grid.length)];
			team = division[Math.abs(rng.nextInt() % division.length)];
		} while (team == null || team == userTeam);
		return team;
	}

	/**
	 * "$" with thousands commas: 100000 gives "$100,000", -1200 gives "-$1,200".
	 */
	public static String formatMoney(int amount) {
		long value = amount;
		boolean negative = value < 0;
		if (negative) {
			value = -value;
		}
		String digits = Long.toString(value);
		StringBuffer text = new StringBuffer();
		if (negative) {
			text.append('-');
		}
		text.append('$');
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				text.append(',');
			}
			text.append(digits.charAt(i));
		}
		return text.toString();
	}
}
