/*
 * Lets the user request a bank loan in steps of 10,000, from 10,000 to 150,000. It then shows
 * either an acceptance or a refusal. status drives everything: 0 means choosing an amount, 1 means
 * refused, and 2 means accepted. onShow decides from the Career's debt and balance whether
 * choosing is allowed at all. canBorrow decides whether the chosen amount is granted, and on
 * success the amount is added to both balance and debt. setSeason must be called before the screen
 * is shown.
 */
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import javax.microedition.lcdui.Graphics;

final class LoanScreen extends Screen {
    private GameScreen returnScreen;
    private int focus;
    /**
     * 0 means choosing, 1 means refused, 2 means accepted. Any non-zero value leaves only the
     * dismiss keys active.
     */
    private int status;
    private int amount;
    private Career season;

    LoanScreen(final GameCanvas display, final GameContext context, final GameScreen returnScreen) {
        super(display, context, "Obtain Loan", null, null, true, -1, "Select the amount of money you wish to borrow from the bank.\n\nIf you already have a large loan " +
                "from the bank then you may be refused.\n\nEach week interest will be paid from the " +
                "club's cash but there is no deadline for which the loan must be repaid.");
        this.returnScreen = returnScreen;
    }

    public final void goBack() {
        canvas.setScreen(this.returnScreen);
    }

    public final boolean handleKey(final int key) {
        // Once a result is shown, only keys -80 and -83 act, and both leave the screen.
        if (this.status != 0) {
            if (key == -80 || key == -83) {
                this.back();
            }
        } else {
            switch (key) {
                case -84:
                    this.focus = 0;
                    this.setSoftKeys("Lower", "Higher", false, true);
                    break;
                case -83:
                    if (this.status == 0) {
                        if (this.focus == 0) {
                            // With focus on the amount row, this key raises the amount by 10,000,
                            // capped at 150,000. For example, 145,000 would become 150,000, not
                            // 155,000.
                            this.amount = Math.min(this.amount + 10000, 150000);
                        } else {
                            this.setSoftKeys("Back", "Done", false, false);
                            // The result is decided once per request. On acceptance the money is
                            // credited to balance and added to debt by the same amount.
                            this.status = canBorrow(this.season, this.amount) ? 2 : 1;
                            if (this.status == 2) {
                                this.season.balance += this.amount;
                                this.season.debt += this.amount;
                            }
                        }
                        break;
                    }

                    this.back();
                    break;
                case -81:
                    this.focus = 1;
                    this.setSoftKeys("Back", "Submit", true, false);
                    break;
                case -80:
                    if (this.focus == 0) {
                        // Lowers the amount by 10,000 with a floor of 10,000. With focus on
                        // "Request Loan", the same key leaves instead.
                        this.amount = Math.max(this.amount - 10000, 10000);
                    } else {
                        this.back();
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    final void setSeason(final Career season) {
        this.season = season;
    }

    public final void onShow() {
        // Effective debt is debt minus half of any cash above the debt. For example, debt 300,000
        // and balance 400,000 give 300,000 - 50,000 = 250,000. That is below 420,000, so choosing
        // is allowed; at 420,000 or more the screen opens as refused. The amount is reset to
        // 50,000 on every show.
        this.status = this.season.debt - (this.season.balance > this.season.debt ? this.season.balance - this.season.debt : 0) / 2 < 420000 ? 0 : 1;
        this.focus = 0;
        this.setSoftKeys(this.status == 0 ? "Lower" : "Back", this.status == 0 ? "Higher" : "Back", false, this.status == 0);
        this.amount = 50000;
    }

    public static boolean canBorrow(final Career season, final int amount) {
        // Uses the same effective debt as onShow plus the requested amount, and the total must
        // stay under 500,000. For example, debt 400,000 with balance 100,000 has no surplus:
        // 50,000 passes (450,000), but 150,000 is refused (550,000).
        return season.debt - (season.balance > season.debt ? season.balance - season.debt : 0) / 2 + amount < 500000;
    }

    public final void paint(final Graphics graphics) {
        if (this.status == 2) {
            context.headerFont.drawString(graphics, "Accepted", canvas.width / 2 - 5, 0, false);
            canvas.drawText("Your loan request of " + Career.formatMoney(this.amount) + " has been approved. The funds have been transferred to the club.", context.bodyFont, canvas.width - 2 * context.margin, context.margin, 14, true);
            // The clip shows one 9×9 cell of statusImage. Shifting the image left by 9 here, and
            // by 18 for a refusal, selects a different cell.
            graphics.setClip(canvas.width / 2 + 24, 0, 9, 9);
            graphics.drawImage(context.statusImage, canvas.width / 2 + 24 - 9, 0, Graphics.TOP | Graphics.LEFT);
        } else if (this.status == 1) {
            context.headerFont.drawString(graphics, "Refused", canvas.width / 2 - 5, 0, false);
            canvas.drawText("The bank has refused to loan the club any more money until some of the existing debt is repaid.", context.bodyFont, canvas.width - 2 * context.margin, context.margin, 14, true);
            graphics.setClip(canvas.width / 2 + 21, 0, 9, 9);
            graphics.drawImage(context.statusImage, canvas.width / 2 + 21 - 18, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // Weekly interest is amount × 12 / 1000, which is 1.2%, shown as a negative figure.
            // For example, 50,000 gives -600.
            canvas.drawText("The club currently has " + Career.formatMoney(this.season.balance) + ". How large a loan do you want to request from the bank?\n\nLoan interest@1.2% (p/w): " + Career.formatMoney(-(this.amount * 12) / 1000) + "\nCurrent loan size: " + Career.formatMoney(this.season.debt), context.bodyFont, canvas.width - 2 * context.margin, context.margin, 2, true);
            // The two bound flags are true when the amount sits at 10,000 or 150,000, the limits
            // enforced in handleKey.
            this.drawRow(graphics, 80, this.focus == 0, "", Career.formatMoney(this.amount), canvas.width / 2, this.amount == 10000, this.amount == 150000, 24);
            this.drawItem(graphics, "Request Loan", 100, this.focus == 1);
        }
    }
}
