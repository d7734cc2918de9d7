/*
 * Lets the player pay off part or all of the club's bank loan, then takes the chosen sum off both
 * the club's funds and its debt. onShow must run on each visit before keys or painting, since it
 * sets the state and a starting amount from club. handleKey then halves or doubles that amount,
 * and paint shows it. Once the payment is made, or when funds are too low, keys only leave the
 * screen.
 */
import javax.microedition.lcdui.Graphics;

import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;

final class LoanRepayScreen extends Screen {
	private final GameScreen parent;
	private int selection;
	private int state; // editing, low funds, confirmed
	private int amount;
	
	Career club;

	LoanRepayScreen(GameCanvas canv, GameContext ctx, GameScreen parent) {
		super(canv, ctx, "Repay Loan", null, null, true, -1, "From here you you can repay some or all of your bank loan.");
		
		this.parent = parent;
	}

	public final void goBack() {
		canvas.setScreen(parent);
	}

	public final boolean handleKey(int key) {
		// Outside editing, the back and select keys just leave the screen, so a confirmed payment
		// is never taken twice on one visit.
		if (state != 0) {
			if (key == -80 || key == -83) {
				back();
			}
		} else {
			switch (key) {
			case -81: // down
				selection = 1;		
				setSoftKeys("Back", "Submit", true, false);
				
				break;
				
			case -84: // up
				selection = 0;
				setSoftKeys("Lower", "Higher", false, true);
				
				break;
				
			case -80: // left / back
				if (selection == 0) {
					// Halves with a floor of 5000, then caps by funds and debt so the amount never
					// exceeds either: 20000 becomes 10000, and 5000 stays 5000.
					amount = Math.max(amount / 2, 5000);
					amount = Math.min(amount, club.balance);
					amount = Math.min(amount, club.debt);
				} else {
					back();
				}
			
				break;
				
			case -83: // right / select
				if (selection == 0) {	
					amount = Math.min(amount * 2, club.debt);
					amount = Math.min(amount, club.balance);
				} else {	
					setSoftKeys("Back", "OK", false, false);
					state = 2;
					club.balance -= amount;
					club.debt -= amount;
				}
				
				break;
			}
		}
		
		return true;
	}

	public final void onShow() {
		// Editing needs more than 5000 in funds; otherwise only the low-funds message is shown.
		if (club.balance > 5000) {
			state = 0;
			setSoftKeys("Lower", "Higher", false, true);
		} else {
			state = 1;
			setSoftKeys("Back", "OK", false, false);
		}
		
		selection = 0;
		
		amount = Math.min(20000, club.debt);
		amount = Math.min(amount, club.balance);
	}

	public final void paint(Graphics g) {
		String s;
		
		if (state == 2) {
			s = "You have repaid " + Career.formatMoney(amount) + " of your loan";
		} else if (state == 1) {
			s = "You dont have enough money to repay any of your loan.";
		} else { 
		 	// Weekly interest is shown as 1.2% of the debt: a debt of 100000 gives 1200.
		 	s = "The club currently has total funds of " + Career.formatMoney(club.balance) + ". "
				+ Career.formatMoney(club.debt) + " is owed to the bank, with weekly interest repayments at "
				+ Career.formatMoney(club.debt * 12 / 1000) + " (p/w).\n\n"
				+ "How much would you like to repay?";

			// The two flags mark when the amount sits at the lowest and highest values the Lower
			// and Higher keys clamp to.
			drawRow(g, 80, selection == 0, "", Career.formatMoney(amount), canvas.width / 2, 
				amount == Math.min(5000, club.debt), // Min amount
				amount == Math.min(club.balance, club.debt), // Max amount
				24);
			
			drawItem(g, "Repay Loan", 100, selection == 1);
		}
		
		canvas.drawText(s, context.bodyFont, canvas.width - context.margin * 2, context.margin, 2, true);
	}
}
