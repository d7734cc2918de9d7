/*
 * Shows two splash images in turn, timed by a posted action, then builds the shared GameContext
 * and opens the main menu. attach loads both images and starts in BAI_STATE. Each onAction tick
 * counts frames: after 21 ticks the state switches to LOGO_STATE, and after 11 more the main menu
 * is created. render draws whichever image the current state selects, with nothing drawn on its
 * first call.
 */
import app.GameCanvas;
import app.GameContext;
import app.GameScreen;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameScreen {
    private static int LOGO_STATE = 0;
    private static int BAI_STATE = 1;
    private GameCanvas display;
    private Image logoImage;
    private Image baiImage;
    private int state;
    private int frameCount;
    /**
     * Set on the first render call, which draws nothing. Only later calls paint an image.
     */
    private boolean painted;

    public final void back() {
        // Back stops the whole canvas rather than returning to a previous screen.
        this.display.stopAll();
    }

    public final boolean onKeyPressed(final int key) {
        // Keys are not handled here, so they cannot skip the splash.
        return false;
    }

    public final boolean onKeyReleased() {
        return false;
    }

    public final void attach(final GameCanvas display) throws IOException {
        this.display = display;
        this.logoImage = Image.createImage("/splash_logo.png");
        this.baiImage = Image.createImage("/splash_bai.png");
        this.state = BAI_STATE;
        display.postAction(this, 1, 100);
        this.frameCount = 0;
        this.painted = false;
    }

    public final void onShow() {
    }

    public final void render(final Graphics graphics) {
        if (!this.painted) {
            this.painted = true;
        } else {
            if (this.state == LOGO_STATE) {
                graphics.setColor(0x01347B);
                graphics.fillRect(0, 0, this.display.getWidth(), this.display.getHeight());
                // The logo is centred horizontally and vertically over a filled background; the
                // other image is drawn at the top centre on white.
                graphics.drawImage(this.logoImage, this.display.getWidth() / 2, (this.display.getHeight() - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, this.display.getWidth(), this.display.getHeight());
                graphics.drawImage(this.baiImage, this.display.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }

        }
    }

    public final void onPause() {
    }

    public final boolean onAction(final int timer) {
        try {
            // The post-increment compares the old count, so the switch happens on the 21st tick
            // (old values 0 to 20). frameCount is reset for the logo phase.
            if (this.state == BAI_STATE && this.frameCount++ == 20) {
                this.state = LOGO_STATE;
                this.frameCount = 0;
                return true;
            } else {
                if (this.state == LOGO_STATE && this.frameCount++ == 10) {
                    // The first image is dropped before the menu and context are built. The logo
                    // image is passed on into GameContext instead.
                    this.baiImage = null;
                    System.gc();
                    // Copies the final canvas size into the display's own width and height fields
                    // before any screen that lays out from them is built.
                    this.display.width = this.display.getWidth();
                    this.display.height = this.display.getHeight();
                    this.display.setScreen(new MainMenuScreen(this.display, new GameContext(this.display, this.logoImage)));
                }

                return true;
            }
        } catch (IOException ex) {
            // onAction declares no checked exceptions, so construction failures are rethrown
            // unchecked.
            throw new RuntimeException("Unable to load assets");
        }
    }
}
