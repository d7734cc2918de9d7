/*
 * Shows the club's money as six labelled figures and two menu items, lets the user step the ticket
 * price and win bonus up or down, and opens the loan request and repayment screens. selectedRow
 * drives both input and drawing: 0 and 1 edit the ticket price and win bonus, 2 is Request Loan,
 * and 3 is Repay Loan. Row 3 can be reached only while career.debt is non-zero. setCareer must run
 * before the screen is shown or painted, since every handler reads career.
 */
import javax.microedition.lcdui.Graphics;
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;

final class FinanceScreen extends Screen {
	private static final String[] rowLabels = GameContext.split(
			"Balance\u00acStadium Costs\u00acWages\u00acInt@1.2% (p/w)\u00acTicket Price\u00acWin Bonus\u00ac",
			6);

	GameScreen parentScreen;
	int selectedRow;
	Career career;
	LoanScreen loanScreen;
	LoanRepayScreen repayScreen;

	FinanceScreen(GameCanvas display, GameContext context, GameScreen parentScreen) {
		super(display, context, "Finance", "Back", "Edit", true, -1,
				"Finance shows an overview of the financial status of the club. It allows you to alter the win bonus and ticket price for home games. Loans interest is paid automatically each week by the club. Players generally expect a win bonus of around $750. Excessive ticket prices can influence the attendance of your home matches and drive away supporters.");
		this.parentScreen = parentScreen;
		loanScreen = new LoanScreen(display, context, this);
		repayScreen = new LoanRepayScreen(display, context, this);
	}

	@Override
	public void goBack() {
		canvas.setScreen(parentScreen);
	}

	private void adjustSelection(int delta) {
		// Clamps to 0..3, then steps back to 2 when there is no debt, so Repay Loan cannot be
		// selected with nothing owed.
		selectedRow = Math.min(Math.max(selectedRow + delta, 0), 3);
		if (selectedRow == 3 && career.debt == 0) {
			selectedRow = 2;
		}
		// Rows 0 and 1 label the soft keys Lower and Higher. The two flags are false on the first
		// row and on the last reachable row.
		setSoftKeys(selectedRow > 1 ? "Back" : "Lower", selectedRow > 1 ? "Select" : "Higher", selectedRow != 0,
				selectedRow != (career.debt == 0 ? 2 : 3));
	}

	@Override
	public boolean handleKey(int key) {
		switch (key) {
		case -84:
			adjustSelection(-1);
			break;
		case -81:
			adjustSelection(1);
			break;
		case -83:
			switch (selectedRow) {
			case 0:
				// The ceiling is eight above the floor used when lowering: division 3 allows 2 to
				// 10, and division 0 allows 8 to 16.
				career.ticketPrice = Math.min(career.ticketPrice + 1, 8 + 2 * (4 - career.division));
				break;
			case 1:
				career.winBonus = Math.min(career.winBonus + 250, 5000);
				break;
			case 2:
				canvas.setScreen(loanScreen);
				return false;
			case 3:
				canvas.setScreen(repayScreen);
				return false;
			}
			break;
		case -80:
			switch (selectedRow) {
			case 0:
				career.ticketPrice = Math.max(career.ticketPrice - 1, 2 * (4 - career.division));
				break;
			case 1:
				career.winBonus = Math.max(career.winBonus - 250, 0);
				break;
			default:
				back();
			}
			break;
		}
		return true;
	}

	void setCareer(Career career) {
		this.career = career;
		loanScreen.setSeason(career);
		repayScreen.club = career;
		setSoftKeys("Back", "Select", true, false);
		// Starts on Request Loan, which is present whatever the debt.
		selectedRow = 2;
	}

	@Override
	public void onShow() {
		// Debt may have been cleared on the repayment screen, so the selection leaves the
		// now-hidden Repay Loan row.
		if (selectedRow == 3 && career.debt == 0) {
			selectedRow = 2;
		}
	}

	@Override
	public void paint(Graphics g) {
		int[] values = new int[] {
				career.balance,
				career.homeCost,
				career.wages,
				-(career.debt * 12) / 1000,
				career.ticketPrice,
				career.winBonus };
		g.setColor(0x01347B);
		g.drawLine(0, 0, canvas.width, 0);
		// only the last two rows (ticket price, win bonus) are editable
		for (int i = 0; i < rowLabels.length; i++) {
			// Rows are 13 pixels apart. selectedRow + 4 lights Ticket Price for row 0 and Win
			// Bonus for row 1, and no figure for rows 2 and 3.
			drawRow(g, i * 13, i == selectedRow + 4, rowLabels[i], Career.formatMoney(values[i]), 3 * canvas.width / 4,
					selectedRow == 0 ? values[i] == 2 * (4 - career.division) : values[i] == 0,
					selectedRow == 0 ? values[i] == 8 + 2 * (4 - career.division) : values[i] == 5000, 20);
		}
		drawItem(g, "Request Loan", 80, selectedRow == 2);
		drawItem(g, "Repay Loan (" + Career.formatMoney(career.debt) + ")", 100, selectedRow == 3,
				career.debt == 0);
	}
}
