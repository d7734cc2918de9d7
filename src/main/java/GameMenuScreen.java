/*
 * Runs the in-season main menu: six entries, each opening a sub-screen, plus an exit-confirmation
 * dialog and a one-off message dialog. The constructor builds every sub-screen once, and setSeason
 * passes the current Career to all of them, so setSeason must run before any entry is opened. Keys
 * go to handleKey, which moves either the menu cursor or the dialog cursor. goBack moves through
 * three states in turn: a shown message is dismissed, an open exit dialog is cancelled, and
 * otherwise the exit dialog is opened.
 */
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import javax.microedition.lcdui.Graphics;

final class GameMenuScreen extends Screen {
    private static String[] MENU_ITEMS = GameContext.split("Next Match\u00acLeague\u00acFinance\u00acTransfers\u00acCommercials\u00acSave Campaign\u00ac", 6);
    private int selected;
    private int confirmSelected;
    private final GameScreen returnScreen;
    private final SaveGameScreen saveScreen;
    boolean exitConfirm;
    WeekFixturesScreen fixturesScreen;
    LeagueTableScreen leagueScreen;
    FinanceScreen financeScreen;
    TransfersScreen transfersScreen;
    CommercialsScreen commercialsScreen;
    String messageBody;
    String messageTitle;

    /**
     * leagueScreen must exist before fixturesScreen, which receives it. fixturesScreen must exist
     * before transfersScreen, which reaches its lineup screen through
     * fixturesScreen.squadScreen.selectScreen.lineupScreen.
     */
    GameMenuScreen(final GameCanvas display, final GameContext context, final GameScreen returnScreen, final SaveGameScreen saveScreen) {
        super(display, context, "Game Menu", "Exit", "Select", true, -1, "-Next Match-\nPlay the next match\n-League-\nShows the League standings\n" +
                "-Finance-\nShows your financial status\n-Transfers-\nUsed to buy and sell players\n" +
                "-Commercials-\nEnter cheat codes\n-Save Game-\nSaves your current progress");

        this.returnScreen = returnScreen;
        this.saveScreen = saveScreen;
        this.leagueScreen = new LeagueTableScreen(display, context, this, returnScreen);
        this.financeScreen = new FinanceScreen(display, context, this);
        this.commercialsScreen = new CommercialsScreen(display, context, this);
        this.fixturesScreen = new WeekFixturesScreen(display, context, this, this.leagueScreen, returnScreen);
        this.transfersScreen = new TransfersScreen(display, context, this, this.fixturesScreen.squadScreen.selectScreen.lineupScreen);
    }

    /**
     * The checks run in priority order, so one back press only closes the topmost layer.
     */
    public final void goBack() {
        if (this.messageBody != null) {
            this.messageBody = null;
            // Restores the cursor arrows for the menu position, for example both arrows at index
            // 2, but only the down arrow at index 0.
            this.setSoftKeys("Exit", "Select", this.selected != 0, this.selected != 5);
        } else if (this.exitConfirm) {
            this.exitConfirm = false;
            this.setSoftKeys("Exit", "Select", false, false);
        } else {
            // The exit dialog opens with "Cancel" (index 1) selected, so a second confirm press
            // does not exit by accident.
            this.confirmSelected = 1;
            this.exitConfirm = true;
            this.setSoftKeys("Back", "Select", false, false);
        }
    }

    /**
     * Also resets the cursor to the first entry. When newSeason is true it queues the welcome
     * letter, which must be dismissed before the menu reacts to keys.
     */
    final void setSeason(final Career career, final boolean newSeason) {
        this.commercialsScreen.campaign = career;
        this.leagueScreen.career = career;
        this.fixturesScreen.setSeason(career);
        this.financeScreen.setCareer(career);
        this.transfersScreen.setSeason(career);
        this.saveScreen.setCampaign(career);
        this.selected = 0;
        this.setSoftKeys("Back", "Select", false, true);
        if (newSeason) {
            this.messageTitle = "Welcome";
            this.messageBody = "Dear " + career.managerName + ",\n" +
                    "\nCongratulations on being appointed the manager of " + career.userTeam.name + ".\n" +
                    "\nThe season has just started and the club currently has $100K.\n" +
                    "\nWe believe you could be the one to take us all the way to the top of the Championship!\n" +
                    "\nRegards\nDirectors of " + career.userTeam.name;
            this.setSoftKeys("Back", "OK", false, false);
        }

    }

    public final boolean handleKey(final int key) {
        // While a message is up, only keys -80 and -83 act, and both dismiss it. The soft-key
        // update at the end is skipped on this path because goBack already set the soft keys.
        if (this.messageBody != null && (key == -80 || key == -83)) {
            this.goBack();
        } else if (this.messageBody == null) {
            switch (key) {
                // Key -84 moves toward index 0. In the dialog that is "Exit game"; in the menu it
                // stops at the first entry.
                case -84:
                    if (this.exitConfirm) {
                        this.confirmSelected = 0;
                    } else if (this.selected > 0) {
                        --this.selected;
                    }
                    break;
                case -83:
                    if (this.exitConfirm) {
                        // Only "Exit game" (index 0) leaves for returnScreen. Either choice closes
                        // the dialog.
                        if (this.confirmSelected == 0) {
                            canvas.setScreen(this.returnScreen);
                        }

                        this.exitConfirm = false;
                        this.setSoftKeys("Exit", "Select", false, false);
                    } else {
                        switch (this.selected) {
                            case 0:
                                canvas.setScreen(this.fixturesScreen);
                                break;
                            case 1:
                                // endSeason is called on the league screen each time it is opened
                                // from here, before it is shown.
                                this.leagueScreen.endSeason();
                                canvas.setScreen(this.leagueScreen);
                                break;
                            case 2:
                                canvas.setScreen(this.financeScreen);
                                break;
                            case 3:
                                canvas.setScreen(this.transfersScreen);
                                break;
                            case 4:
                                canvas.setScreen(this.commercialsScreen);
                                break;
                            case 5:
                                // The save screen is prepared in slot-choosing mode and told to
                                // come back to this menu.
                                this.saveScreen.start(SaveGameScreen.CHOOSE_SLOT, this);
                                canvas.setScreen(this.saveScreen);
                        }
                    }
                    break;
                // Key -81 moves toward the last index: 1 in the dialog, 5 in the menu.
                case -81:
                    if (this.exitConfirm) {
                        this.confirmSelected = 1;
                    } else if (this.selected < 5) {
                        ++this.selected;
                    }
                    break;
                case -80:
                    this.goBack();
            }

            // The first flag is true unless the active cursor is at 0. The second is false only at
            // that cursor's last index. For example, menu index 5 gives (true, false), and dialog
            // index 1 gives (true, false).
            this.setSoftKeyState((this.exitConfirm ? this.confirmSelected : this.selected) != 0, this.exitConfirm ? this.confirmSelected != 1 : this.selected != 5);
        }

        return true;
    }

    public final void onShow() {
        this.exitConfirm = false;
    }

    /**
     * Menu rows are 20 pixels apart, from 0 to 100. The exit dialog takes precedence over a
     * pending message when both are set.
     */
    public final void paint(final Graphics graphics) {
        for (int i = 0; i < 6; ++i) {
            this.drawItem(graphics, MENU_ITEMS[i], i * 20, this.selected == i, false);
        }

        if (this.exitConfirm) {
            drawDialog(graphics, "Exit Warning", "Are you sure you want to exit? You will lose any unsaved data.", 16711680, new String[]{"Exit game", "Cancel"}, this.confirmSelected);
        } else if (this.messageBody != null) {
            drawDialog(graphics, this.messageTitle, this.messageBody, 3926384);
        }

    }
}
