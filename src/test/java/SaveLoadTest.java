import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Career;
import app.Player;
import app.Team;

/**
 * Save Campaign writes a slot (asking before an overwrite), Load Campaign brings the career back,
 * and Delete save slot asks, then empties the slot.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends GameTest {

	/**
	 * A career that has played a week, with money, tactics, commercials, injuries, a sending-off,
	 * a bid and transfers set, is saved, overwritten, replaced by a new campaign and loaded back:
	 * the game menu then shows the same career, both into the running game and into a freshly
	 * started one, with no reserve called up. An empty slot does not load.
	 */
	@Test
	public void a_saveThenLoadRestoresTheCareer() throws Exception {
		GameMenuScreen game = newCampaign();
		press(RIGHT, RIGHT, RIGHT); // Next Match, Play, Play Match
		playToFullTime();
		press(RIGHT, RIGHT); // outcome, then the other results
		waitFor(WeekFixturesScreen.class);
		press(RIGHT); // Done
		assertSame(game, waitFor(GameMenuScreen.class));
		Career c = career(game);
		Team u = c.userTeam;
		assertEquals(2, c.week);

		c.debt = 20000;
		c.ticketPrice = 17;
		c.winBonus = 1250;
		u.tactics = new int[] { -1, 5, 0, 2, 0, 1 };
		u.customFormation = "5-2-3";
		c.commercialUsed[1] = c.commercialUsed[4] = true;
		c.matchFixed = true;
		Player hurt = (Player) u.players.elementAt(3);
		hurt.weeksOut = 4;
		hurt.status = 3;
		hurt.energy = 57;
		hurt.rating = 100;
		Player sentOff = (Player) u.players.elementAt(7);
		sentOff.status = 4;
		sentOff.weeksOut = 2;
		Player bid = (Player) u.players.elementAt(5);
		bid.bidder = c.teams[0];
		bid.offer = 54321;
		bid.maxPrice = bid.value;
		Player sold = (Player) u.players.elementAt(19);
		Player bought = c.players[119];
		move(c, sold, c.teams[0]);
		move(c, bought, u);
		bought.status = 3; // an injured buy leaves four fit defenders for the 5-2-3
		bought.weeksOut = 1;
		c.wages += bought.wage - sold.wage;

		SaveGameScreen save = openSave();
		assertEquals("Save Game", save.title);
		assertNull(save.saveSlots[0]);
		press(RIGHT); // the empty slot saves at once
		saved(save);
		String[] slot = save.saveSlots[0];
		int pos = Arrays.asList(c.divisions[c.division]).indexOf(u) + 1;
		assertEquals(u.name, slot[0]);
		assertEquals("Season 1 Week 2", slot[1]);
		assertEquals(pos + (pos == 1 ? "st" : pos == 2 ? "nd" : pos == 3 ? "rd" : "th") + " in the "
				+ LeagueTableScreen.divisionName(c.division), slot[2]);
		assertTrue(slot[4], slot[4].matches("Saved: (Mon|Tue|Wed|Thu|Fri|Sat|Sun) [A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d"));

		// A full slot asks first: Cancel is preselected and saves nothing; OK overwrites.
		press(RIGHT, RIGHT);
		assertEquals(SaveGameScreen.CONFIRM_OVERWRITE, save.state);
		press(RIGHT);
		assertEquals(SaveGameScreen.CHOOSE_SLOT, save.state);
		c.balance = -4321;
		String before = snapshot(game);
		press(RIGHT, UP, RIGHT);
		saved(save);
		press(RIGHT, LEFT);
		assertSame(game, screen());

		toMainMenu();
		newCampaign();
		assertNotEquals(before, snapshot(game));
		toMainMenu();
		MainMenuScreen menu = load();
		press(DOWN, RIGHT); // the empty slot
		assertSame(save, screen());
		assertEquals(SaveGameScreen.LOAD_GAME, save.state);
		press(UP, RIGHT);
		assertSame(game, waitFor(GameMenuScreen.class));
		assertNull(game.messageBody);
		assertEquals(before, snapshot(game));

		// A load straight after starting the game builds the league first.
		toMainMenu();
		menu.saveScreen.loadScreen.gameState = null;
		load();
		press(RIGHT);
		assertSame(game, waitFor(GameMenuScreen.class));
		assertNotSame(c, career(game));
		assertEquals(before, snapshot(game));
	}

	/**
	 * Delete save slot asks with Cancel preselected, then empties the slot on disk too; an empty
	 * slot cannot be deleted.
	 */
	@Test
	public void b_deleteAsksThenEmptiesTheSlot() throws Exception {
		GameMenuScreen game = screen() instanceof GameMenuScreen ? (GameMenuScreen) screen() : newCampaign();
		SaveGameScreen save = openSave();
		press(DOWN, RIGHT);
		saved(save);
		assertNotNull(save.saveSlots[1]);
		press(RIGHT, DOWN, RIGHT); // Delete save slot
		assertEquals(SaveGameScreen.DELETE_SLOT, save.state);
		press(DOWN, RIGHT);
		assertEquals(SaveGameScreen.CONFIRM_DELETE, save.state);
		press(RIGHT); // Cancel
		assertEquals(SaveGameScreen.DELETE_SLOT, save.state);
		assertNotNull(save.saveSlots[1]);
		press(RIGHT, UP, RIGHT);
		assertEquals(SaveGameScreen.DELETE_SLOT, save.state);
		assertNull(save.saveSlots[1]);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("BrightAI.SaveSlot1"));
		RecordStore rs = RecordStore.openRecordStore("BrightAI.Save", false);
		assertEquals("#", new String(rs.getRecord(2)));
		rs.closeRecordStore();
		press(RIGHT); // an empty slot asks nothing
		assertEquals(SaveGameScreen.DELETE_SLOT, save.state);
		press(LEFT, LEFT);
		assertSame(game, screen());
	}

	private static void move(Career c, Player p, Team to) {
		p.club.players.removeElement(p);
		to.players.addElement(p);
		p.club = to;
		if (to.isUser) {
			c.freeAgents.removeElement(p);
		} else {
			c.freeAgents.addElement(p);
		}
	}

	private static SaveGameScreen openSave() {
		press(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT);
		return (SaveGameScreen) screen();
	}

	private static void saved(SaveGameScreen save) throws InterruptedException {
		for (int i = 0; i < 200 && save.state != SaveGameScreen.SHOW_SAVED; i++) {
			render();
			Thread.sleep(20);
		}
		assertEquals(SaveGameScreen.SHOW_SAVED, save.state);
	}

	private static void toMainMenu() throws InterruptedException {
		press(LEFT, UP, RIGHT);
		waitFor(MainMenuScreen.class);
	}

	private static MainMenuScreen load() throws InterruptedException {
		MainMenuScreen menu = waitFor(MainMenuScreen.class);
		while (menu.selectedIndex != 1) {
			press(menu.selectedIndex > 1 ? UP : DOWN);
		}
		press(RIGHT);
		return menu;
	}

	/**
	 * What the game menu shows of the career: money, week, division, table, squad, tactics and
	 * commercials, and the week's fixtures.
	 */
	private static String snapshot(GameMenuScreen game) {
		Career c = career(game);
		Team u = c.userTeam;
		String s = c.managerName + "|" + u.name + "|" + u.abbreviation + "|" + u.colour + "|" + c.balance + "|"
				+ c.debt + "|" + c.ticketPrice + "|" + c.winBonus + "|" + c.homeCost + "|" + c.wages + "|"
				+ c.week + "|" + c.season + "|" + c.division + "|" + Arrays.toString(u.tactics)
				+ u.customFormation + Arrays.toString(c.commercialUsed) + c.matchFixed + c.roundName
				+ Arrays.deepToString(game.fixturesScreen.rows) + "\n";
		for (Team t : c.divisions[c.division]) {
			s += t.name + Arrays.toString(t.stats) + Arrays.toString(t.form) + "\n";
		}
		List<String> squad = new ArrayList<>();
		for (Object o : u.players) {
			Player p = (Player) o;
			// The save keeps the weeks out but not why: an injured or a sent-off player comes back out.
			squad.add(p.name + " " + p.rating + " " + p.position + " " + p.age + " " + p.energy + " "
					+ p.weeksOut + (p.status >= 3) + " " + p.wage + " " + p.value + " "
					+ (p.bidder == null ? "-" : p.bidder.name + p.offer + "/" + p.maxPrice));
		}
		Collections.sort(squad);
		return s + squad;
	}
}
