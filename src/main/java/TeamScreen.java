/*
 * Shows the user team's squad as a scrolling list and sets each player's state through a six-entry
 * action menu. In mode 0 every player is listed; in mode 1 only players on the pitch are, and
 * substitution rules apply. A first select fills slotLabels and slotNotes and sets pendingPlayer.
 * A second select writes status and slot to that player and calls applyChanges on the team. goBack
 * checks the line counts before leaving, and enter(career) must run before onShow or paint.
 */
import javax.microedition.lcdui.Graphics;

import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Player;
import app.Screen;
import app.Team;
import app.TextMetrics;

public final class TeamScreen extends Screen {
	private int rowHeight = 12;
	private int nameX = 15;
	private int skillX;
	private int fitX;
	private int statusX;
	private int visibleRows;
	private static final int[] BAR_COLORS = {0xff002a, 0xffba00, 0xffff00, 0xd2ff00, 0xff00}; // fitness bar, red to green
	private static final int[] MAX_PER_POSITION = {1, 5, 5, 4}; // goalie, defender, mids, atts
	private static final int[] MIN_PER_POSITION = {1, 3, 2, 1}; // goalie, defender, mids, atts
	
	// When the user is selecting a starter's state from the drop-down list
	String[] slotLabels;
	/**
	 * Entries are 0 rest or come off, 1 substitute, and 2 to 5 play in positions 0 to 3; a
	 * non-null note disables its entry and is shown as the reason.
	 */
	String[] slotNotes;

	/**
	 * List index of the player shown in the top row.
	 */
	int scrollTop;

	/**
	 * Index among the listed players, which in mode 1 counts only players on the pitch.
	 */
	int cursor;
	int listSize;
	int selectedAction;
	/**
	 * Menu entry that matches the player's current state, marked (Active).
	 */
	int activeSlot;
	GameScreen parent;
	Team tactics;
	int mode;
	String errorMessage;
	/**
	 * Player whose action menu is open; null while the list is shown.
	 */
	Player pendingPlayer;
	/**
	 * In mode 1, a player who has been taken off and whose place is still unfilled; until it is
	 * cleared, leaving the screen and taking off others are blocked.
	 */
	Player benchedPlayer;
	
	public TeamScreen(GameCanvas canvas, GameContext context, GameScreen parent) {
		super(canvas, context, "Team", null, null, true, -1, 
			 "From here you can change your team line up and bring on substitutes "
			+"during a match.\n\n"
			+"Press 1 on this page between matches to take off "
			+"all the players.");

		this.parent = parent;

		// Fits (height - 100) / 12 rows, so a canvas 220 high gives 10.
		visibleRows = (canvas.height - 100) / rowHeight;
		statusX = canvas.width - 20;
		fitX = canvas.width - 55;
		skillX = canvas.width - 90;
	}

	/**
	 * column: -1 draws the status background and icon in the last column, 1 draws the value,
	 * and any other value draws the wage.
	 */
	public final void drawPlayerRow(GameCanvas canvas, Graphics g, GameContext context, int column, Player p, int top, boolean selected) {
		// status: 0 resting, 1 playing, 2 substitute, 3 injured, 4 suspended
		String s;
		
		// Row tint by state: grey once subbed off, green when playing, orange for a substitute,
		// dark red for the other non-zero states.
		if (column == -1 && (p.status != 0 || p.subbedOff)) {
			g.setColor(p.subbedOff ? 0x222222 : column == -1 && p.status != 0 ? 
				(p.status == 1 ? 0x16503a : p.status == 2 ? 0x9a5300 : 
				0x4f1212) : 
				0x01347b);
		
			g.fillRect(0, top, canvas.width, 11);
		}
		
		if (selected) {
			g.setColor(0xffcc00);
			g.drawRect(0, top, canvas.width - 1, 10);
		}
		
		top--;
		
		switch (p.position) {
		case 0:
			s = "G";
			break;
			
		case 2:
			s = "M";
			break;
			
		case 3:
			s = "A";
			break;
			
		default:
			s = "D";
			break;
		}
			
		top += 3;

		context.headerFont.drawString(g, s, 3, top - 1, true);
			
		context.bodyFont.drawString(g, p.name, nameX, top, true);
		
		// The skill bar image is clipped to one 9-pixel segment per full 20 rating, so 67 shows 27
		// pixels.
		g.setClip(skillX - 22, top - 1, 9 * (p.rating / 20), 9);
		g.drawImage(context.skillBarImage, skillX - 22, top - 1, Graphics.LEFT | Graphics.TOP);
		
		// A remainder of 10 or more adds a small tick, so 75 shows three segments and a tick.
		if (p.rating % 20 >= 10) {
			g.setClip(skillX - 21 + 9 * (p.rating / 20), top + 1, 4, 4);
			g.drawImage(context.skillTickImage, skillX - 21 + 4 * (p.rating / 20), top + 1, Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0, 0, canvas.width, canvas.height);
		g.drawImage(context.fitBarImage, fitX + 1, top - 1, Graphics.HCENTER | Graphics.TOP);
			
		// Energy fills up to five bars of 20 points each, and a bar is 2 wide once energy reaches
		// its midpoint: 45 gives two full bars and a thin third.
		for (int i = 0; i < 5; i++) {
			if (i * 20 > p.energy) {
				break;
			}
				
			g.setColor(BAR_COLORS[i]);
			g.fillRect(fitX - 6 + i * 3, top - 1 + (i == 4 ? 3 : 2), (i * 20 + 10 <= p.energy) ? 2 : 1, i == 4 ? 3 : 5);
		}

		top--;
			
		if (column == -1) {
			if (p.status != 0) {
				g.setClip(0, top, canvas.width, 9); 
				
				int startY;
				
				// statusImage is a strip of 9-pixel icons: statuses 1 to 4 pick icons 0 to 3,
				// while a player on the pitch outside his own position picks icon slot + 4, so
				// slot 1 gives icon 5.
				if (p.status == 1 && p.slot != p.position) {
					startY = top - (p.slot + 4) * 9;
				} else {
					startY = top - (p.status - 1) * 9;
				}
				
				g.drawImage(context.statusImage, statusX, startY, Graphics.HCENTER | Graphics.TOP);
				
				g.setClip(0, 0, canvas.width, canvas.height);
			}
		} else {
			context.bodyFont.drawString(g, Career.formatMoney(column == 1 ? p.value : p.wage), statusX, top + 1, false);
		}
	}
	
	public final void drawColumnHeaders(Graphics g, GameContext context, int column) {
		context.headerFont.drawString(g, "P", 3, 0, true);

		context.headerFont.drawString(g, "Name", nameX, 0, true);

		context.headerFont.drawString(g, "Skill", skillX, 0, false);
	
		context.headerFont.drawString(g, "Fit", fitX, 0, false);

		context.headerFont.drawString(g, (column == 1 || column == 0) ? "Value" : "Status", statusX, 0, false);
	}

	/**
	 * Works as a chain of back steps: close the menu, else dismiss an error, else leave, unless a
	 * benched player still needs replacing.
	 */
	public final void goBack() {
		if (pendingPlayer != null) {
			title = "Team";
			pendingPlayer = null;
		} else if (errorMessage != null) {
			errorMessage = null;
		} else if (benchedPlayer == null) {
			int[] starterCounts = tactics.countPositions();
			int starterTotal = 0;
			
			for (int i = 0; i < 4; i++) {
				// If any line has more picked players than countPositions returns for it, the
				// counts are rebuilt: each line takes at least its minimum, the outfield lines are
				// topped up to eleven, and tactic 0 becomes a custom formation.
				if (tactics.lineCounts[i] > starterCounts[i]) {
					// Automatically fill out the minimum players required
					
					starterTotal = 0;
				
					for (int j = 0; j < 4; j++) {
						starterCounts[j] = Math.max(MIN_PER_POSITION[j], tactics.lineCounts[j]); 
						
						starterTotal += starterCounts[j];
					}
					
					// Picks of 1-5-5-1 total 12 and stop here with the error, so the screen stays
					// open.
					if (starterTotal > 11) {
						// Too many players for any allowed formation
						
						errorMessage = 
								"You must pick one Goal Keeper and use one of the following formations:\n\n"
								+ "3-4-3 3-5-2 4-2-4\n"						
								+ "4-3-3 4-4-2 4-5-1\n"
								+ "5-3-2 5-4-1";

						return;
					}

					// Add spare players to the outfield lines until there are eleven
					while (starterTotal < 11) {
						// Adds one player at a time to defence, midfield and attack in turn, up to
						// each line's maximum. Those maxima total 14, so eleven is always reached.
						// Starting from 1-5-2-1, midfield goes to 3 and attack to 2, which gives
						// 5-3-2.
						for (int j = 1; j < 4 && starterTotal < 11; j++) {
							if (starterCounts[j] < MAX_PER_POSITION[j]) {
								starterCounts[j]++;
								starterTotal++;
							}
						}
					}

					// A value of -1 makes the tactics row show customFormation, written as
					// defence-midfield-attack.
					tactics.tactics[0] = -1;
					tactics.customFormation = starterCounts[1] + "-" + starterCounts[2] + "-" + starterCounts[3];
					
					break;
				}
			}
			
			canvas.setScreen(parent);
		} else {
			// An injured benched player can only be replaced; otherwise the message also offers
			// putting him back on.
			errorMessage = benchedPlayer.status == 3 ? 
				"You must bring on a substitute for " + benchedPlayer.name + "." :
				"You cannot take off " + benchedPlayer.name + " without putting someone on to replace him."
				+ " Either make " + benchedPlayer.name + " active again or bring on a substitute."; 
		} 
		
		updateCommands();
	}

	public final void setMode(int mode) {
		this.mode = mode;
		cursor = 0;
		
		moveCursor(0);
	}
	
	public final void drawSummary(Graphics g, int summaryY, boolean shortVersion) {
		// The short form shows the picked players per line as D-M-A; the long form shows the total
		// on the pitch.
		context.bodyFont.drawString(g, (shortVersion ? "Picked: " 
			+ tactics.lineCounts[1] 
			+ '-' + tactics.lineCounts[2] 
			+ '-' + tactics.lineCounts[3] : 			
			"Picked: " + tactics.playersOnPitch), canvas.width / 2 - 84, summaryY, true);
	
		context.bodyFont.drawString(g, mode == 0 ? "Subs: " + tactics.subCount 
			: "Subs left: " + (3 - tactics.subsUsed), 3 * canvas.width / 4, summaryY, false);
		
		summaryY--;
		
		int clipOffsetX = shortVersion ? 62 : 45;
		
		g.setClip(canvas.width / 2 - 84 + clipOffsetX, summaryY, 9, 9);
		// markerImage holds two 9-pixel frames. The clip shows one of them, and shifting the image
		// left by 9 shows the second once eleven are on the pitch, or, below, once five subs are
		// named.
		g.drawImage(context.markerImage, canvas.width / 2 - 84 + clipOffsetX - (tactics.playersOnPitch == 11 ? 9 : 0), summaryY, 
			Graphics.LEFT | Graphics.TOP);

		if (mode == 0) {
			g.setClip(3 * canvas.width / 4 + 18, summaryY, 9, 9);
			g.drawImage(context.markerImage, 3 * canvas.width / 4 + 18 - (tactics.subCount == 5 ? 9 : 0), summaryY, 
				Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * Soft keys follow whichever view is on top: the error dialog, then the open menu, then the
	 * list, where Set state appears only if the list is not empty.
	 */
	private void updateCommands() {
		if (errorMessage != null) {
			setSoftKeys("Back", "OK", false, false);
		} else if (pendingPlayer != null) {
			setSoftKeys("Back", "Set state", true, true);
		} else {
			setSoftKeys("Back", listSize != 0 ? "Set state" : null, cursor != 0, listSize != 0 && cursor != listSize - 1);
		}
	}

	private void moveCursor(int direction) {
		if (pendingPlayer == null) {
			// Clamps the cursor to the list, and an empty list gives 0. scrollTop then moves just
			// enough to keep the cursor visible: with 10 rows, cursor 12 and scrollTop 0, it
			// becomes 3.
			cursor = Math.max(Math.min(cursor + direction, listSize - 1), 0);
			scrollTop = Math.min(Math.max(scrollTop, cursor - visibleRows + 1), cursor);
		} else {
			// The menu selection wraps through the six entries; adding 6 turns -1 from entry 0
			// into 5.
			selectedAction = (selectedAction + direction + 6) % 6; 
		}
		
		updateCommands();
	}
	
	private String positionLabel(int position) {
		return positionName(position);
	}

	private static String positionName(int position) {
		if (position == 0) {
			return "Goalie";
		}

		if (position == 1) {
			return "Defender";
		}

		if (position == 2) {
			return "Midfielder";
		}

		return "Attacker";
	}

	public final boolean handleKey(int key) {
		// While an error is shown, only back or select act, and both dismiss it.
		if (errorMessage != null && (key == -80 || key == -83)) {
			goBack();
		} else if (errorMessage == null) {
			switch (key) {
			case -81: // down
				moveCursor(1);
				
				break;

			case -84: // up
				moveCursor(-1);
				
				break;
				
			case -83: // right / select
				if (listSize != 0) {
					if (pendingPlayer == null) {
						Player p;
						
						if (mode == 1) {
							p = null;
							
							// Finds the on-pitch player at the cursor: each one decrements
							// matchIndex, and the loop stops once it drops below 0. With cursor 1
							// and players on, off, on, p ends as the third.
							for (int i2 = 0, matchIndex = cursor; i2 < tactics.players.size() && matchIndex >= 0; i2++) {
								p = (Player)tactics.players.elementAt(i2);
								
								if (p.onPitch) {
									matchIndex--;
								}
							}
						} else {
							p = (Player)tactics.players.elementAt(cursor);
						}
						
						if (p.status == 3) {
							errorMessage = p.name + " is injured and will be unable to play for around " 
								+ (p.weeksOut) + (p.weeksOut == 1 ? " week." : " weeks.");
						} else if (p.status == 4) {
							errorMessage = p.name + " has been subspended and will be unable to play for another " 
								+ (p.weeksOut  == 1 ? "week." : p.weeksOut + " weeks.");
						} else if (p.subbedOff && mode == 1) {
							errorMessage = p.name + " has already been taken off this match, you cannot bring him back on.";
						} else {
							title = "Set " + p.name + "'s State";
							pendingPlayer = p;
							
							// Statuses 3 and 4 were turned away above, so 1 here means a
							// substitute unless the loop below finds a playing slot.
							activeSlot = p.status == 0 ? 0 : 1;

							slotLabels[0] = mode == 1 ? "Come off" : "Resting";
							// In mode 1, a player who is not resting can come off only if he is
							// not a substitute, no other benched player is waiting, and fewer than
							// three subs have been used.
							slotNotes[0] = mode == 1 && p.status != 0 ? 
								(p.status == 2 ? 
								"You cannot take off subs during a match" : 
								(benchedPlayer != null && benchedPlayer != p ? 
								"You must bring on a sub for " + benchedPlayer.name + " or make them active" : 
								(tactics.subsUsed == 3 ? "You have already put on three substitutes this match" : null))) : null;

							// Substitute stays open for a current sub, is closed in mode 1, and
							// otherwise needs fewer than five subs.
							slotNotes[1] = p.status == 2 ? null : 
								(mode == 1 ? "You can't assign players as substitutes during a match." : 
								(tactics.subCount < 5 ? null 
								: "There are already 5 substitutes selected."));

							for (int i2 = 0; i2 < 4; i2++) {
								slotLabels[2 + i2] = (p.position == i2 ? "(Best) " : "") 
									+ "Play as " 
									+ positionLabel(i2);

								if (p.status == 1 && p.slot == i2) {
									activeSlot = 2 + i2;
								}

								// A playing player may move to his own slot or to any line below
								// its maximum. Others are blocked if eleven are on or the line is
								// full. In mode 1 they are also blocked if no one has come off, or
								// if they are resting and are not the benched player.
								slotNotes[2 + i2] = p.status == 1 ? 
									(p.slot == i2 || tactics.lineCounts[i2] < MAX_PER_POSITION[i2] ? 
									null 
									: "You cannot have more than " + MAX_PER_POSITION[i2] + " "
									+ positionName(i2) + " playing at once") : 
									(p.status == 2 && benchedPlayer == null && mode == 1 ? 
									"You must take off someone before putting another on" : 
									(tactics.playersOnPitch == 11 ? "You must take off someone before putting another on" : 
									(tactics.lineCounts[i2] == MAX_PER_POSITION[i2] ? "You cannot have more than " + MAX_PER_POSITION[i2] 
										+ " " + positionLabel(i2) +
										(i2 == 0 ? "" : "s") + " playing at once" : 
										(mode == 1 && p != benchedPlayer 
										&& p.status == 0 ? "You cannot put on a reserve during a match" : null))));
							}
							
							// The default highlight prefers coming off for a playing player, then
							// his best position, then substitute, and otherwise the active entry.
							if (p.status == 1 && slotNotes[0] == null) {
								selectedAction = 0;
							} else if (slotNotes[p.position + 2] == null) {
								selectedAction = p.position + 2;
							} else if (slotNotes[1] == null) {
								selectedAction = 1;
							} else {
								selectedAction = activeSlot;
							}
						}
	
						updateCommands();
					} else if (slotNotes[selectedAction] == null) {
						title = "Team";
						
						if (benchedPlayer == pendingPlayer) {
							benchedPlayer = null;
						}
						
						// In mode 1, taking a player off while no one is waiting marks him as
						// benched. Putting a substitute on while someone is benched counts a
						// substitution and marks the benched player as subbed off.
						if (mode == 1 && benchedPlayer == null && selectedAction == 0) {
							benchedPlayer = pendingPlayer;
						} else if (mode == 1 && benchedPlayer != null && selectedAction != 1 && pendingPlayer.status == 2) {
							benchedPlayer.subbedOff = true;
							
							benchedPlayer = null;
							
							tactics.subsUsed++;
						}
						
						if (selectedAction > 1) {
							pendingPlayer.status = 1;
						}
						
						switch (selectedAction) {
						case 0:
							pendingPlayer.status = 0;
							break;
							
						case 1:
							pendingPlayer.status = 2;
							break;
							
						case 2:
							pendingPlayer.slot = 0;
							break;
							
						case 3:
							pendingPlayer.slot = 1;
							break;
							
						case 4:
							pendingPlayer.slot = 2;
							break;
							
						case 5:
							pendingPlayer.slot = 3;
							break;
						}
						
						pendingPlayer = null;
						
						tactics.applyChanges();						
					}
				}

				break;

			case -80: // left / back
				goBack();

				break;
			
			// Key code 49 ('1') clears the lineup, but only in mode 0 with no menu open; injured
			// and suspended players keep their status.
			case 49: // key 1: take off all the players
				if (pendingPlayer == null && mode == 0) {
					for (int i2 = 0; i2 < tactics.players.size(); i2++) {
						Player p = (Player)tactics.players.elementAt(i2);
						
						if (p.status == 1 || p.status == 2) {
							p.status = 0;
						}
					}
					
					for (int i2 = 0; i2 < 4; i2++) {
						tactics.lineCounts[i2] = 0;
					}
					
					tactics.playersOnPitch = 0;
					tactics.subCount = 0;
				}
				
				break;
			}
		}

		return true;
	}

	public final void enter(Career career) {
		tactics = career.userTeam;
		errorMessage = null;

		// New arrays on each enter; entry 1's label never changes, and the rest are filled when a
		// menu opens.
		slotLabels = new String[6]; 
		slotNotes = new String[6]; 
		
		pendingPlayer = null;
		benchedPlayer = null;
		
		slotLabels[1] = "Substitute";
	}

	public final void onShow() {
		if (mode == 1) {
			listSize = 0;
			
			for (int i = 0; i < tactics.players.size(); i++) {
				if (((Player)tactics.players.elementAt(i)).onPitch) {
					listSize++;
				}
			}
		} else {
			listSize = tactics.players.size();
		}

		// Keeps the cursor inside a list that may have shrunk, and puts it on the bottom visible
		// row when it lies past the first page.
		cursor = Math.min(cursor, Math.max(listSize - 1, 0));
		scrollTop = Math.max(cursor - visibleRows + 1, 0);
		
		moveCursor(0); // Updates soft keys
	}

	public final void paint(Graphics g) {
		if (pendingPlayer == null) {
			drawColumnHeaders(g, context, -1);
			
			int top;
			
			if (mode == 1) {
				// In mode 1 only on-pitch players are drawn: the first scrollTop of them are
				// skipped and at most visibleRows are drawn.
				int visibleCounter = visibleRows;
				int scrollCounter = scrollTop;
				
				for (int i = 0; visibleCounter > 0 && i < tactics.players.size(); i++) {
					Player p = (Player)tactics.players.elementAt(i);
					
					if (!p.onPitch) {
						continue;
					}
					
					if (scrollCounter > 0) {
						scrollCounter--;
						continue;
					}
					
					top = (visibleRows - visibleCounter) * rowHeight + context.headerFont.getHeight() + 5;
					// scrollTop plus the rows already drawn gives this row's list index.
					drawPlayerRow(canvas, g, context, -1, p, top, scrollTop + visibleRows - visibleCounter == cursor);
					
					visibleCounter--;
				}
			} else {
				for (int i = 0; i < visibleRows && scrollTop >= 0 && i + scrollTop < tactics.players.size(); i++) {
					Player p = (Player)tactics.players.elementAt(i + scrollTop);
					
					top = i * rowHeight + context.headerFont.getHeight() + 5;
					drawPlayerRow(canvas, g, context, -1, p, top, i + scrollTop == cursor);
				}
			}
		} else {
			int drawY = canvas.drawText(pendingPlayer.name + " is available to play; his position is " + positionLabel(pendingPlayer.position) + 
				". Choose his action:", context.bodyFont, canvas.width - context.margin * 2, context.margin, 0, true);

			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(0xffffff);
			g.drawLine(context.margin, drawY, canvas.width - context.margin, drawY);
			g.drawLine(context.margin, drawY + 68, canvas.width - context.margin, drawY + 68);
			
			g.setStrokeStyle(Graphics.SOLID);
			
			g.setColor(0xffcc00);
			g.fillRect(context.margin, drawY + 2 + selectedAction * 11, canvas.width - context.margin * 2, 10);
			
			for (int i = 0; i < 6; i++) {
				TextMetrics font = i == selectedAction ? context.selectedFont : context.bodyFont;
				
				font.drawString(g, slotLabels[i], canvas.width * 5 / 8 + 5, drawY + 3 + i * 11, 1);

				font = slotNotes[i] != null ? context.disabledFont : (
					i == selectedAction ? context.selectedFont : (
						i == activeSlot ? context.highlightFont :
						context.bodyFont));
				
				// Active wins over Disabled, so the current state always reads Active.
				font.drawString(g, i == activeSlot ? "(Active)" : (slotNotes[i] != null ? "(Disabled)" : "(Available)"), 
					canvas.width * 5 / 8 + 10, drawY + 3 + i * 11, -1);
			}
			
			// The reason a highlighted entry is disabled is printed below the menu.
			if (slotNotes[selectedAction] != null) {
				canvas.drawText(slotNotes[selectedAction], context.disabledFont, canvas.width - context.margin * 2, context.margin, 
					drawY + 71, true);
			}
		}

		if (errorMessage != null) {
			drawDialog(g, "Invalid", errorMessage, 0xff0000);
		} 
			
		drawSummary(g, canvas.height - 86, true);
	}
}
