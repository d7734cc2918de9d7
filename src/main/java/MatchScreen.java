import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Player;
import app.Screen;
import app.Team;

/**
 * Plays the user's match. The first show kicks off; a timer then runs the simulator and the
 * screen shows the score, the minute and the events. Back pauses to the overview. At full time
 * Next hands the score to the outcome and results screens.
 */
final class MatchScreen extends Screen {
	private static final int TIMER = 1, DELAY = 100;
	/**
	 * Marker colour per event type: booking, sending off, goal, injury, cancelled, foul.
	 */
	private static final int[] EVENT_COLOURS = { 0xFFFF00, 0xFF0000, 0x00FF00, 0xFF8800, 0xFF0000, 0x888888 };

	MatchOverviewScreen overview;
	TeamScreen lineupScreen;
	MatchSimulator simulator;
	MatchOutcomeScreen outcome;
	LeagueResultsScreen results;
	Career career;
	Team[] teams;
	Vector events = new Vector();
	boolean kickedOff;
	boolean fullTime;

	MatchScreen(GameCanvas canvas, GameContext context, WeekFixturesScreen previous,
			MatchOverviewScreen overview, TeamScreen lineupScreen, GameScreen parentScreen) {
		super(canvas, context, "Match", "Back", null, false, 0, null);
		this.overview = overview;
		this.lineupScreen = lineupScreen;
		simulator = new MatchSimulator();
		// The results follow the outcome, and end on the fixtures screen.
		results = new LeagueResultsScreen(canvas, context, previous, simulator);
		outcome = new MatchOutcomeScreen(canvas, context, results, parentScreen, simulator);
		canvas.postAction(this, TIMER, DELAY);
	}

	final void setContext(Career career) {
		this.career = career;
		simulator.career = career;
		results.career = career;
	}

	/**
	 * Called when the week's fixtures are built; teams is home first.
	 */
	final void startMatch(Team[] teams) {
		this.teams = teams;
		events.removeAllElements();
		kickedOff = false;
		fullTime = false;
	}

	public final void onShow() {
		repaint = true;
		if (kickedOff) {
			// Team Setup may have changed tactics or players during the pause.
			simulator.refreshRates();
			return;
		}
		Team user = career.userTeam;
		for (int i = 0; i < user.tactics.length; i++) {
			user.lineupBackup[i] = user.tactics[i];
		}
		// Gaps in the line-up are filled from resting players, then reserves.
		if (user.playersOnPitch < 11) {
			user.fillLineup();
		}
		for (int t = 0; t < 2; t++) {
			teams[t].subsUsed = 0;
			for (int i = 0; i < teams[t].players.size(); i++) {
				Player p = (Player) teams[t].players.elementAt(i);
				p.bookings = 0;
				p.subbedOff = false;
				p.onPitch = p.status == 1 || p.status == 2;
			}
		}
		lineupScreen.benchedPlayer = null;
		simulator.startMatch(teams);
		kickedOff = true;
		setSoftKeys("Back", null, false, false);
	}

	public final boolean onAction(int id) {
		if (id != TIMER || !kickedOff || fullTime) {
			return false;
		}
		simulator.tick();
		Offer event = simulator.event;
		// An event is only set on the tick that made it.
		if (event != null) {
			events.addElement(event);
			if (event.type == 3 && simulator.teams[event.team] == career.userTeam && canSubstitute()) {
				lineupScreen.benchedPlayer = event.player;
				overview.resumeMatch();
				canvas.setScreen(lineupScreen);
			}
		}
		if (simulator.clock >= simulator.limit) {
			fullTime = true;
			setSoftKeys(null, "Next", false, false);
		}
		return true;
	}

	/**
	 * A substitute is possible while fewer than three are used and one is on the bench.
	 */
	private boolean canSubstitute() {
		Team user = career.userTeam;
		for (int i = 0; user.subsUsed < 3 && i < user.players.size(); i++) {
			Player p = (Player) user.players.elementAt(i);
			if (p.onPitch && p.status == 2 && !p.subbedOff) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleKey(int key) {
		if (fullTime && key == -83) {
			int[] score = { simulator.goals[0], simulator.goals[1] };
			results.setUserResult(teams, score);
			outcome.start(career, teams, score);
			// Reserves only play the match they filled in for.
			Team user = career.userTeam;
			for (int i = user.players.size() - 1; i >= 0; i--) {
				Player p = (Player) user.players.elementAt(i);
				p.onPitch = false;
				p.subbedOff = false;
				if (p.generated) {
					user.players.removeElementAt(i);
				}
			}
			user.applyChanges();
			lineupScreen.benchedPlayer = null;
			canvas.setScreen(outcome);
		} else if (key == -80) {
			back();
		}
		return true;
	}

	public final void goBack() {
		if (!fullTime) {
			overview.resumeMatch();
			canvas.setScreen(overview);
		}
	}

	public final void paint(Graphics g) {
		int lineHeight = context.bodyFont.getHeight();
		for (int t = 0; t < 2; t++) {
			context.headerFont.drawString(g, teams[t].fitName(context.headerFont, 65),
					(2 * t + 1) * canvas.width / 4, 0, false);
		}
		context.highlightFont.drawString(g, simulator.goals[0] + " - " + simulator.goals[1],
				canvas.width / 2, 0, false);
		context.bodyFont.drawString(g, fullTime ? "Full time" : simulator.clock / 2 + " min",
				canvas.width / 2, lineHeight + 1, false);
		int top = 2 * lineHeight + 4;
		int rows = (contentHeight() - top) / (lineHeight + 1);
		for (int i = Math.max(events.size() - rows, 0), y = top; i < events.size(); i++, y += lineHeight + 1) {
			Offer event = (Offer) events.elementAt(i);
			int x = event.team == 0 ? context.margin : canvas.width / 2 + context.margin;
			g.setColor(EVENT_COLOURS[event.type]);
			g.fillRect(x, y + 2, 5, lineHeight - 4);
			context.bodyFont.drawString(g, event.label, x + 8, y, true);
		}
	}
}
