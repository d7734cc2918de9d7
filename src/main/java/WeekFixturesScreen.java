/*
 * Shows this week's fixtures before the user's match, then the same rows as results afterwards.
 * buildFixtures fills one row per match from the Career's fixtures and finds the user's row. It
 * also picks the colours and hands both teams, in home/away order, to the match overview screen.
 * showResults writes scores into the same rows. The select key then restores the user's tactics
 * and either advances the week or, after week 18, moves on to the league table. mode records which
 * phase is showing: 1 for fixtures, 0 for results.
 */
import app.Career;
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import app.Team;
import javax.microedition.lcdui.Graphics;

final class WeekFixturesScreen extends Screen {
    GameScreen menuScreen;
    MatchOverviewScreen squadScreen;
    LeagueTableScreen tableScreen;
    Career career;
    String[][] rows;
    int selectedRow;
    /**
     * 1 while showing fixtures before play, and 0 while showing results.
     */
    int mode;

    WeekFixturesScreen(final GameCanvas display, final GameContext context,
                       final GameScreen menuScreen,
                       final LeagueTableScreen leagueTableScreen, final GameScreen returnScreen) {
        super(display, context, null, null, null, false, 0, "This shows the matches that are being played this week.");
        this.menuScreen = menuScreen;
        this.tableScreen = leagueTableScreen;
        this.squadScreen = new MatchOverviewScreen(display, context, this, returnScreen);
    }

    public final void goBack() {
        canvas.setScreen(this.menuScreen);
    }

    /**
     * results must have at least one entry per row, in the same order as the rows. Each entry is a
     * home and away score, shown for example as " 2 - 1 ".
     */
    final void showResults(final int[][] results) {
        this.setSoftKeys(null, "Done", false, false);
        this.title = "Results";
        this.mode = 0;

        for (int i = 0; i < this.rows.length; ++i) {
            this.rows[i][2] = " " + results[i][0] + " - " + results[i][1] + " ";
        }

    }

    public final boolean handleKey(final int key) {
        switch (key) {
            case -83:
                // In fixtures mode, select opens the match overview; in results mode, it finishes
                // the week.
                if (this.mode == 1) {
                    canvas.setScreen(this.squadScreen);
                } else {
                    // The user's tactics are copied back from lineupBackup slot by slot before
                    // leaving the results.
                    for (int i = 0; i < this.career.userTeam.tactics.length; ++i) {
                        this.career.userTeam.tactics[i] = this.career.userTeam.lineupBackup[i];
                    }

                    // Weeks before 18 advance normally. After week 18 the week is set to 19 and
                    // the league table is started with this screen.
                    if (this.career.week < 18) {
                        this.career.advanceWeek();
                        this.buildFixtures();
                        canvas.setScreen(this.menuScreen);
                    } else {
                        this.career.week = 19;
                        this.tableScreen.begin(this);
                        canvas.setScreen(this.tableScreen);
                    }
                }
                break;
            case -80:
                // Back works only in fixtures mode; results must be left with "Done".
                if (this.mode != 0) {
                    this.back();
                }
        }

        return true;
    }

    /**
     * Builds the first week's fixtures straight away, so rows and selectedRow are valid before the
     * first paint.
     */
    final void setSeason(final Career career) {
        this.career = career;
        this.squadScreen.setCareer(career);
        this.buildFixtures();
    }

    final void buildFixtures() {
        // One row per match: half the number of schedule entries per round, each row holding home
        // name, away name and score text.
        this.rows = new String[(this.career.schedule[0].length / 2)][3];

        int i;
        for (i = 0; i < this.rows.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Records the row in which the user's team appears, home or away, for the match
                // setup below.
                if (this.career.fixtures[i][j] == this.career.userTeam) {
                    this.selectedRow = i;
                }

                this.rows[i][j] = this.career.fixtures[i][j].fitName(context.bodyFont, canvas.width - 104);
            }

            this.rows[i][2] = " - ";
            this.career.fixtures[i][0].displayColour = this.career.fixtures[i][0].colour;
            // When both teams share a colour, the away swatch uses a fixed alternative colour, so
            // the two swatches differ.
            this.career.fixtures[i][1].displayColour = this.career.fixtures[i][0].colour == this.career.fixtures[i][1].colour ? 16045056 : this.career.fixtures[i][1].colour;
        }

        for (i = 0; i < this.rows.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (this.rows[i][j].endsWith(this.career.userTeam.name) || this.rows[i][j].endsWith(this.career.userTeam.abbreviation)) {
                    break;
                }
            }
        }

        this.setSoftKeys("Back", "Play", false, false);
        this.title = "Fixtures";
        this.mode = 1;
        // The overview always receives home then away, with the user's team passed separately.
        final boolean homeGame = this.career.userTeam == this.career.fixtures[this.selectedRow][0];
        final Team opponentTeam = this.career.fixtures[selectedRow][homeGame ? 1 : 0];
        this.squadScreen.setTeams(new Team[]{
                homeGame ? career.userTeam : opponentTeam,
                homeGame ? opponentTeam : career.userTeam
        }, career.userTeam);
    }

    public final void paint(final Graphics graphics) {

        context.headerFont.drawString(graphics, "Week " + this.career.week + " Sat 3pm", canvas.width / 2, 3, false);

        for (int i = 0; i < this.rows.length; ++i) {
            // Rows are 20 pixels apart, starting at y = 24, below the week heading.
            final int y = 20 * (i + 1) + 4;
            context.headerFont.drawString(graphics, this.rows[i][2], canvas.width / 2, y - 1, false);

            for (int j = 0; j < 2; ++j) {
                // Colour swatches are drawn only before play; the result rows show names and
                // scores alone.
                if (this.mode == 1) {
                    graphics.setColor(this.career.fixtures[i][j].displayColour);
                    final int x = canvas.width / 2 + (j == 0 ? -15 : 4);
                    graphics.fillRect(x, y, 11, 8);
                    graphics.drawImage(context.markerImage, x, y, Graphics.TOP | Graphics.LEFT);
                }

                (this.career.fixtures[i][j] == this.career.userTeam ? context.highlightFont : context.bodyFont).drawString(graphics, this.rows[i][j], canvas.width / 2 + j * 36 - 18, y, j == 0 ? 1 : -1);
            }
        }

    }
}
