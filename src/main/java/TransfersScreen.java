/*
 * Entry screen for the transfer market, offering two choices: buy or sell. The select key opens
 * the shared transfer list in the matching mode. onShow counts the user's squad by playing
 * position. paint shows those counts with the balance and squad size. setSeason must run before
 * the screen is shown, because onShow and paint read the Career.
 */
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Player;
import app.Screen;
import javax.microedition.lcdui.Graphics;

final class TransfersScreen extends Screen {
    GameScreen returnScreen;
    /**
     * 0 highlights "Buy Player" and 1 highlights "Sell Player"; setSeason resets it to 0.
     */
    int mode;
    Career season;
    TransferListScreen transferList;
    /**
     * One counter per position index 0-3. Each player's position must lie in that range, or onShow
     * indexes past the array.
     */
    int[] positionCounts;

    TransfersScreen(final GameCanvas display, final GameContext context, final GameScreen returnScreen,
                    final TeamScreen teamScreen) {
        super(display, context, "Transfers", "Back", "Submit", true, -1, "Buy and sell players to improve your current squad. To sell one of your players, choose " +
                "'Sell Player' and select a player from your team roster.\n\nTo buy a new player, choose " +
                "'Buy Player' and select a player from the transfer market to make an offer.");


        this.returnScreen = returnScreen;
        this.transferList = new TransferListScreen(display, context, this, teamScreen);
        this.positionCounts = new int[4];
    }

    public final void goBack() {
        canvas.setScreen(this.returnScreen);
    }

    public final boolean handleKey(final int key) {
        switch (key) {
            case -84:
                this.mode = 0;
                // At the first option only the down arrow is enabled; at the second only the up
                // arrow.
                this.setSoftKeyState(false, true);
                break;
            case -83:
                // Opens the list with 1 when buying and 0 when selling, the reverse of this
                // screen's own mode numbers.
                this.transferList.open(mode == 0 ? 1 : 0, season);
                break;
            case -81:
                this.mode = 1;
                this.setSoftKeyState(true, false);
                break;
            case -80:
                this.back();
        }

        return true;
    }

    final void setSeason(final Career season) {
        this.season = season;
        this.transferList.setCareer(season);
        this.mode = 0;
    }

    public final void onShow() {
        // Counts are rebuilt from zero on every show, so they match the squad after any buys or
        // sales.
        for (int i = 0; i < this.positionCounts.length; ++i) {
            this.positionCounts[i] = 0;
        }

        for (int i = 0; i < this.season.userTeam.players.size(); ++i) {
            ++this.positionCounts[((Player) this.season.userTeam.players.elementAt(i)).position];
        }

    }

    public final void paint(final Graphics graphics) {
        final String[][] lines = new String[][]{GameContext.split("Current Balance:\u00acSquad Size (max 22):\u00acGoalkeepers:\u00acDefenders:\u00acMidfielders:\u00acAttackers:\u00ac", 6),
                {Career.formatMoney(this.season.balance), this.season.userTeam.players.size() + "",
                        this.positionCounts[0] + "",
                        this.positionCounts[1] + "",
                        this.positionCounts[2] + "",
                        this.positionCounts[3] + ""}
        };

        this.drawItem(graphics, "Buy Player", 0, this.mode == 0);
        this.drawItem(graphics, "Sell Player", 20, this.mode == 1);

        for (int i = 0; i < lines[0].length; ++i) {
            // Rows are 13 pixels apart, starting at 42, below the two option items at 0 and 20.
            context.bodyFont.drawString(graphics, lines[0][i], canvas.width / 2 - 84, 42 + i * 13, -1);
            context.headerFont.drawString(graphics, lines[1][i], canvas.width * 3 / 4, 42 + i * 13, false);
        }

    }
}
