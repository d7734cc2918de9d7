/*
 * Collects the manager name, team name, abbreviated team name and strip colour for a new career,
 * then passes them to the loading screen. focusIndex walks five stops: 0 to 2 are the text fields,
 * 3 is the colour picker, and 4 is Submit. handleKey routes keys to navigation, to the focused
 * field, or to the picker. Editing the team name rewrites the abbreviation automatically. A posted
 * timer toggles the caret, and the repaint flag controls whether the header line is redrawn.
 */
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import app.Screen;
import app.TextField;
import app.Team;
import javax.microedition.lcdui.Graphics;

final class NameEntryScreen extends Screen {
    /**
     * 0-2 are text fields, 3 is the colour picker, and 4 is the Submit button.
     */
    private int focusIndex;
    private final GameScreen returnScreen;
    /**
     * When non-null, an "Invalid Input" dialog is shown and the navigation keys are blocked until
     * it is dismissed. The string is the name of the empty field.
     */
    private String errorMessage;
    LoadingScreen nextScreen;
    TextField[] fields;
    boolean showCaret;
    int colourIndex;

    NameEntryScreen(final GameCanvas display, final GameContext context, final GameScreen returnScreen,
                    final LoadingScreen loadingScreen) {
        super(display, context, "Enter Name", "Back", "Submit", true, -1, null);
        this.returnScreen = returnScreen;
        this.nextScreen = loadingScreen;
        this.fields = new TextField[]{new TextField(context.bodyFont, 90, 100, false), new TextField(context.bodyFont, 90, 100, false),
                new TextField(context.bodyFont, 58, 100, false)};
        // Action 1042 is answered in onAction by toggling the caret.
        display.postAction(this, 1042, 320);
    }

    /**
     * If an error dialog is open, this closes only the dialog; otherwise it leaves the screen.
     */
    public final void goBack() {
        this.repaint = true;
        if (this.errorMessage == null) {
            canvas.setScreen(this.returnScreen);
        } else {
            this.errorMessage = null;
        }

    }

    /**
     * Every show refills the defaults and starts with focus on Submit, so submitting straight away
     * uses the sample names and strip colour index 3.
     */
    public final void onShow() {
        this.fields[0].setText("John Smith");
        this.fields[1].setText("Camberley Town");
        this.fields[2].setText("Camberley");
        this.colourIndex = 3;
        this.setSoftKeyState(true, false);
        this.focusIndex = 4;
        this.showCaret = false;
        this.errorMessage = null;
        this.repaint = true;
    }

    public final boolean handleKey(final int key) {
        // Keys that leave the switch with a plain break are also passed to the focused text field
        keyHandling:
        {
            switch (key) {
                // Navigation keys break out of the labelled block, so they are never typed into a
                // field. They do nothing while the error dialog is showing.
                case -84:
                    this.repaint = true;
                    if (this.errorMessage == null && this.focusIndex > 0) {
                        --this.focusIndex;
                    }
                    break keyHandling;
                case -83:
                    this.repaint = true;
                    if (this.errorMessage != null) {
                        this.errorMessage = null;
                    } else if (this.focusIndex == 3) {
                        this.colourIndex = (this.colourIndex + 1) % Team.stripColours.length;
                    } else if (this.focusIndex == 4) {
                        final String[] args = new String[3];

                        // Stops at the first empty trimmed field, names it in the error, and moves
                        // focus there. The inner break leaves only this loop.
                        for (int i = 0; i < 3; ++i) {
                            args[i] = this.fields[i].getText().trim();
                            if (args[i].length() == 0) {
                                this.errorMessage = i == 0 ? "manager name" : (i == 1 ? "team name" : "abbreviated team name");
                                this.focusIndex = i;
                                break;
                            }
                        }

                        if (this.errorMessage == null) {
                            // Passes trimmed values, so names entered with surrounding spaces are
                            // stored without them.
                            this.nextScreen.setClubInfo(this.fields[0].getText().trim(), this.fields[1].getText().trim(), this.fields[2].getText().trim(), Team.stripColours[this.colourIndex]);
                            canvas.setScreen(this.nextScreen);
                        }
                    }
                    break;
                case -81:
                    this.repaint = true;
                    if (this.errorMessage == null && this.focusIndex < 4) {
                        ++this.focusIndex;
                    }
                    break keyHandling;
                case -80:
                    this.repaint = true;
                    if (this.focusIndex == 4) {
                        this.back();
                    } else if (this.focusIndex == 3) {
                        // Adding the array length before the modulo keeps the result non-negative.
                        // For example, index 0 wraps to length - 1.
                        this.colourIndex = (this.colourIndex + Team.stripColours.length - 1) % Team.stripColours.length;
                    } else {
                        // On a text field, this key is handed to the field, where the soft key is
                        // labelled "Delete" when the field has text.
                        this.fields[this.focusIndex].input(key);
                    }
                    break keyHandling;
                default:
                    break;
            }

            // Reached by -83 and by every key not listed above, so digit keys, and select on a
            // text field, are typed into the focused field.
            if (this.focusIndex < 3) {
                this.fields[this.focusIndex].input(key);
            }
        }

        // While the team name has focus, every key except the two navigation keys rebuilds the
        // abbreviation. Without a space, it keeps the first 8 characters, so "Manchester" becomes
        // "Manchest". With a space, it keeps up to 4 characters before the first space, then the
        // space and up to 3 more. For example, "Camberley Town" becomes "Camb Tow".
        if (this.focusIndex == 1 && key != -84 && key != -81) {
            final String teamName = this.fields[1].getText().trim();
            this.fields[2].setText(teamName.indexOf(' ') == -1 ? teamName.substring(0, Math.min(teamName.length(), 8)) : teamName.substring(0, Math.min(teamName.indexOf(' '), 4)) + teamName.substring(teamName.indexOf(' '), Math.min(teamName.length(), teamName.indexOf(' ') + 4)));
        }

        // Left label: "Prev" on the picker, "Delete" on a non-empty field, none on an empty field,
        // and "Back" on Submit or with an error. Right label: "OK" with an error, "Submit" or
        // "Next" at stops 4 and 3, otherwise none. The arrow flags are off at the first and last
        // stops and whenever an error is showing.
        this.setSoftKeys(this.errorMessage == null && this.focusIndex != 4 ? (this.focusIndex == 3 ? "Prev" : (this.fields[this.focusIndex].getText().length() > 0 ? "Delete" : null)) : "Back", this.errorMessage != null ? "OK" : (this.focusIndex == 4 ? "Submit" : (this.focusIndex == 3 ? "Next" : null)), this.focusIndex != 0 && this.errorMessage == null, this.focusIndex != 4 && this.errorMessage == null);
        return true;
    }

    public final void paint(final Graphics graphics) {
        final String[] labels = new String[]{"Your name:", "Team name:", "Abbreviated team name:"};
        int y = 0;
        final int left = canvas.width / 2 - 84;
        // The header line is drawn only when repaint is set. repaint stays set while focus is on
        // Submit and is cleared once focus is on a field or the picker.
        if (this.repaint) {
            context.bodyFont.drawString(graphics, "Use the keypad to input:", left, 0, true);
        }

        if (this.focusIndex < 4) {
            this.repaint = false;
        }

        for (int i = 0; i < 3; ++i) {
            // Each field takes a label line plus a box line. With a font height of 10, the labels
            // land at y = 11, 35 and 59, and each box sits one font height below its label.
            final int labelY = context.bodyFont.getHeight() + i * 2 * (context.bodyFont.getHeight() + 2) + 1;
            context.bodyFont.drawString(graphics, labels[i], left, labelY, true);
            graphics.setColor(16763904);
            y = labelY + context.bodyFont.getHeight();
            if (this.focusIndex == i) {
                // Only the focused field gets an outline. The abbreviation box is narrower, 88
                // pixels wide instead of 136.
                graphics.drawRect(left, y, i == 2 ? 88 : 136, context.bodyFont.getHeight() + 3);
            }

            graphics.setColor(6205);
            graphics.fillRect(left + 1, y + 1, i == 2 ? 86 : 134, context.bodyFont.getHeight() + 2);
            context.bodyFont.drawString(graphics, this.fields[i].getText() + (this.showCaret && this.focusIndex == i ? "_" : ""), left + 4, y + 3, true);
        }

        // y still holds the top of the last box, so the colour row sits just below the
        // abbreviation field.
        y += 2 * context.bodyFont.getHeight() - 4;
        context.bodyFont.drawString(graphics, "Strip colour:", left, y, true);
        graphics.setColor(Team.stripColours[this.colourIndex]);
        graphics.fillRect(left + 69, y - 1, 12, 9);
        graphics.drawImage(context.markerImage, left + 69, y - 1, Graphics.TOP | Graphics.LEFT);
        if (this.focusIndex == 3) {
            // The two clips cut the left and right arrows from arrowImage. The right arrow uses
            // the image shifted 8 pixels, which shows a different 8-pixel-wide cell.
            graphics.setClip(left + 60, y, 8, 9);
            graphics.drawImage(context.arrowImage, left + 60, y - 9, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 82, y, 8, 9);
            graphics.drawImage(context.arrowImage, left + 74, y - 9, Graphics.TOP | Graphics.LEFT);
        }

        this.drawItem(graphics, "Submit", 100, this.focusIndex == 4);
        // The clip is reset to the full canvas so the error dialog is not cut off by the arrow
        // clip.
        graphics.setClip(0, 0, canvas.width, canvas.height);
        if (this.errorMessage != null) {
            drawDialog(graphics, "Invalid Input",
                    "You cannot emter an empty value into the " + this.errorMessage + " field.", 16711680);
        }

    }

    public final boolean onAction(final int timer) {
        if (timer == 1042) {
            // Any other timer id is ignored. The caret appears only in the field that has focus.
            this.showCaret = !this.showCaret;
        }

        return true;
    }
}
