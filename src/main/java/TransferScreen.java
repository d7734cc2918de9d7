/*
 * Runs one transfer for a single player: either a bid for another club's player, or the handling
 * of an offer for one of the user's own. open picks the mode, resets the state and shows the
 * screen. handleKey then moves money, squads and wages in career directly, and paint reports the
 * outcome. In buy mode state goes from 0 (editing) to 2 (refused, back to 0 on dismissal), 3
 * (signed) or 4 (too little money). In sell mode the user accepts or refuses player.bidder's
 * offer, and a refusal may bring a higher offer or end the bidding.
 */
import javax.microedition.lcdui.Graphics;
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Player;
import app.Screen;
import app.Team;

final class TransferScreen extends Screen {
	GameScreen parentScreen;
	TeamScreen playerList;
	int cursor;
	int state;
	Player player;
	Career career;
	boolean improvedOffer;
	boolean buyMode;
	/**
	 * In buy mode this is a percentage offset on player.value from -30 to 30; after a sale it
	 * holds the price received.
	 */
	int bid;
	String clubName;

	TransferScreen(GameCanvas display, GameContext context, GameScreen parentScreen, TeamScreen playerList) {
		super(display, context, null, null, null, true, -1, null);
		this.parentScreen = parentScreen;
		this.playerList = playerList;
	}

	@Override
	public void goBack() {
		canvas.setScreen(parentScreen);
	}

	@Override
	public boolean handleKey(int key) {
		if (buyMode) {
			if (state == 3 || state == 4) {
				if (key == -83 || key == -80) {
					back();
				}
			} else if (state == 2) {
				if (key == -83 || key == -80) {
					// Dismissing the refusal returns to editing with the cursor still on Submit.
					state = 0;
					setSoftKeys("Back", "Submit", true, false);
				}
			} else {
				switch (key) {
				case -84:
					cursor = 0;
					setSoftKeys("Lower", "Higher", false, true);
					break;
				case -83:
					switch (cursor) {
					case 0:
						if (bid < 30) {
							bid += 2;
						}
						break;
					case 1:
						// The price is (100 + bid)% of value: value 200000 with bid 10 gives
						// 220000.
						if (career.balance < (100 + bid) * player.value / 100) {
							state = 4;
							setSoftKeys("Back", "OK", false, false);
						} else {
							// the further the bid is above the asking offer, the likelier it is accepted
							int bonus = Math.min((((100 + bid) * player.value / 100 - player.offer) * 100) / player.offer,
									20);
							// The roll is 0 to 99, so a bonus of -15 or more always succeeds (-15
							// gives 5*90/4 = 112). A bonus of -16 gives 90%, and -20 or less
							// always fails.
							if (Math.abs(Team.random.nextInt() % 100) < (bonus + 20) * 90 / 4) {
								clubName = player.club.name;
								title = player.name + " Signs";
								state = 3;
								career.balance -= (100 + bid) * player.value / 100;
								Team.addToList(player, career.userTeam.players);
								career.freeAgents.removeElement(player);
								player.bidder = null;
								player.club.players.removeElement(player);
								player.club.refreshSquad();
								player.club.setStrength(player.club.strength);
								player.club = career.userTeam;
								player.listed = false;
								// He joins resting, not in the line-up of the club he left.
								player.status = player.status < 3 ? 0 : player.status;
								// The wage is 5% of value, not of the price paid: value 200000
								// gives 10000.
								player.wage = player.value / 20;
								player.contractYears = 0;
								player.currentWage = player.baseWage;
								career.wages += player.wage;
								setSoftKeys("Back", "OK", false, false);
							} else {
								state = 2;
								// A refusal raises the asking offer by 0 to 14.9%, capped at 124%
								// of maxPrice. For example, 100000 with a roll of 120 becomes
								// 112000.
								player.offer = Math.min(
										(player.offer * (1000 + Math.abs(Team.random.nextInt() % 150))) / 1000,
										(player.maxPrice * 124) / 100);
								setSoftKeys("Back", "OK", false, false);
							}
						}
						break;
					}
					break;
				case -81:
					cursor = 1;
					setSoftKeys("Back", "Submit", true, false);
					break;
				case -80:
					// On the amount row this key lowers the bid; on Submit it leaves.
					if (cursor != 0) {
						back();
					} else if (bid > -30) {
						bid -= 2;
					}
					break;
				}
			}
		} else if (key == -80 || !player.club.isUser || player.bidder == null) {
			// After a sale player.club is the buyer, whose isUser is cleared, so any key then
			// closes.
			back();
		} else {
			switch (key) {
			case -84:
				cursor = 0;
				setSoftKeyState(false, true);
				break;
			case -83:
				switch (cursor) {
				case 0:
					// Stored so paint can still show the sale price.
					bid = player.offer;
					career.balance += player.offer;
					career.userTeam.players.removeElement(player);
					Team.addToList(player, career.freeAgents);
					career.userTeam.refreshSquad();
					Team.addToList(player, player.bidder.players);
					player.club = player.bidder;
					player.listed = false;
					player.club.isUser = false;
					player.contractYears = 0;
					player.currentWage = player.baseWage;
					career.wages -= player.wage;
					state = 1;
					setSoftKeys("Back", "OK", false, false);
					title = player.name + " Sold";
					break;
				case 1:
					// The bidder quits once the offer reaches 120% of maxPrice, or on a remainder
					// of -9 to -2, which is about 40% of rolls.
					if (player.offer * 100 >= player.maxPrice * 120 || Team.random.nextInt() % 10 < -1) {
						player.bidder = null;
						setSoftKeys("Back", "OK", false, false);
					} else {
						// The multiplier 50 + r runs from -49 to 149, so after abs the rise is 0
						// to 14.9%. For example, 100000 with r = 30 gains 8000.
						player.offer += Math.abs(player.offer * (50 + Team.random.nextInt() % 100)) / 1000;
						improvedOffer = true;
					}
					return true;
				}
				break;
			case -81:
				cursor = 1;
				setSoftKeyState(true, false);
				break;
			}
		}
		return true;
	}

	void open(Player player, boolean buying) {
		buyMode = buying;
		this.player = player;
		if (buying) {
			state = 0;
			cursor = 0;
			bid = 0;
			// Each open starts the bid at the player's value with the amount row selected.
			setSoftKeys("Lower", "Higher", false, true);
			canvas.setScreen(this);
			title = "Buy " + player.name;
			helpMessage = "Here you may submit an offer for a player.\n\nThe higher the bid, the more likely the selling club will accept your offer.\n\nIf a club refuses your bid they may be offended and will require additional enticement to sell their player.\n\nThe player's wage is 5% of their price.";
		} else {
			improvedOffer = false;
			state = 0;
			cursor = 0;
			// With no bidder only an OK label is offered, and any key leaves.
			setSoftKeys("Back", player.bidder == null ? "OK" : "Submit", false, player.bidder != null);
			canvas.setScreen(this);
			title = "Sell " + player.name;
			helpMessage = "If a club wishes to purchase this player you may decide to accept an offer. If you refuse an offer then they may rebid with a higher price or give up.\n\nIf no club wishes to buy this player, then check again next week for any offers.";
		}
	}

	@Override
	public void paint(Graphics g) {
		if (buyMode) {
			int y = context.headerFont.getHeight() + 3;
			playerList.drawColumnHeaders(g, context, 1);
			g.setColor(0x01347B);
			g.drawLine(0, y + 12, canvas.width, y + 12);
			playerList.drawPlayerRow(canvas, g, context, 1, player, y, false);
			// drawText's return value moves the offer controls below the wrapped text.
			y += canvas.drawText(
					state == 4 ? "The club does not have enough funds to offer "
							+ Career.formatMoney(((100 + bid) * player.value) / 100) + "."
							: (state == 3
									? clubName + " accept your offer of " + Career.formatMoney(((100 + bid) * player.value) / 100)
											+ " for " + player.name + ". " + player.name + " agrees terms and signs for "
											+ career.userTeam.name
											+ ". After a routine medical he joins the squad for training."
									: player.club.name + " will consider offers for " + player.name + ".") + "\n\nCurrent Balance: "
									+ Career.formatMoney(career.balance),
					context.bodyFont, canvas.width - context.margin * 2, context.margin, 23, true);
			if (state != 3 && state != 4) {
				context.bodyFont.drawString(g, "How much do you want to offer?", context.margin, y + 20, true);
				drawRow(g, y + 30, cursor == 0, "", Career.formatMoney(((100 + bid) * player.value) / 100), canvas.width / 2,
						bid == -30, bid == 30, 20);
				drawItem(g, "Submit Offer", y + 50, cursor == 1);
			}
			if (state == 2) {
				// Drawn over the controls while state is 2.
				drawDialog(g, "Offer Refused", player.club.name + " have refused the offer of "
						+ Career.formatMoney(((100 + bid) * player.value) / 100) + " for " + player.name + ".", 0xFF0000);
			}
		} else {
			int y = context.headerFont.getHeight() + 3;
			String str;
			// After a sale player.club is the buyer, so this branch reports the sale.
			if (!player.club.isUser) {
				str = career.userTeam.name + " have sold " + player.name + " to " + player.bidder.name + " for "
						+ Career.formatMoney(bid) + ".";
			} else if (player.bidder == null) {
				str = "No one is looking to buy " + player.name + " this week.";
			} else {
				str = player.bidder.name + (improvedOffer ? " have made an improved offer of " : " have made an offer of ")
						+ Career.formatMoney(player.offer) + " for " + player.name;
			}
			playerList.drawColumnHeaders(g, context, 0);
			g.setColor(0x01347B);
			g.drawLine(0, y + 12, canvas.width, y + 12);
			playerList.drawPlayerRow(canvas, g, context, 0, player, y, false);
			canvas.drawText(str + "\n\nCurrent Balance: " + Career.formatMoney(career.balance), context.bodyFont,
					canvas.width - context.margin * 2, context.margin, 23, true);
			if (player.club.isUser && player.bidder != null) {
				drawItem(g, "Accept Offer", 80, cursor == 0);
				drawItem(g, "Refuse Offer", 100, cursor == 1);
			}
		}
	}
}
