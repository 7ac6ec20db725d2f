/*
 * Holds the game's state in static fields shared with the rest of the program, saves and restores
 * them as the five-byte record "S", and draws the current form into an offscreen image that paint
 * copies to the canvas. applyLevel must run before resume, because it creates the buffer that
 * resume draws into. startLevel resets the counters, saves, then redraws. The soft keys only
 * enqueue messages for the dispatcher.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: the state of the game, its save record "S", and the level drawn into an
 * offscreen buffer.
 */
public final class GameCanvas extends Screen {

    /** The form (level state 0 to 21) being played. */
    public static int currentForm = 0;
    public static int gameState = 0;
    public static int result = 0;
    public static int errorCount = 0;
    /** The selected level, -1 for none. */
    public static int selectedLevel = -1;
    public static int unlockId = -1;
    public static int routeTarget = 0;
    public static boolean exitRequested = false;
    public static boolean levelUnlockApplied = false;
    /** Pairs of level and the resource id that it unlocks. */
    public static short[] unlockedLevels = {0, 12};
    public static Image offscreenImage = null;
    public static Graphics offscreenGraphics = null;

    /**
     * Restores the game from the save record.
     *
     * @return false when there is no save
     */
    public static final boolean loadGame() {
        try {
            byte[] save = ThreadRunner.readRecord("S");
            // The bytes come back in the order pause writes them; being signed, a stored -1 for no
            // level reads back as -1. Fields are set one by one, so a record shorter than five
            // bytes sets the leading ones before the exception returns false.
            currentForm = save[0];
            gameState = save[1];
            result = save[2];
            errorCount = save[3];
            selectedLevel = save[4];
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return whether a save record reads
     */
    public static final boolean hasSaveGame() {
        try {
            // Only whether the read throws matters; the contents are not checked.
            ThreadRunner.readRecord("S");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sets the values of a new game. */
    public static final void resetGame() {
        currentForm = 0;
        gameState = 0;
        result = 0;
        errorCount = 0;
        selectedLevel = -1;
    }

    /**
     * Sets the form to play, and creates the offscreen buffer when there is none.
     *
     * @param state the form
     */
    public static final void applyLevel(int state) {
        currentForm = state;
        if (offscreenImage == null) {
            // The buffer takes the screen size at first use and is kept for later forms, so
            // screenWidth and screenHeight must be set before this.
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            offscreenGraphics = offscreenImage.getGraphics();
        }
    }

    /**
     * Starts play of a form: saves it and draws it.
     *
     * @param level the form
     */
    public static final void startLevel(int level) {
        currentForm = level;
        gameState = 1;
        result = 0;
        errorCount = 0;
        // pause writes the record first, so "S" already holds the new form with state 1 and zero
        // result and errors when resume draws it.
        pause();
        resume();
    }

    /** Draws the level again. */
    public static final void resume() {
        Graphics g = offscreenGraphics;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Every enabled image is drawn at the top left in id order, so a higher id covers a lower
        // one.
        for (int i = 0; i < Resources.images.length; i++) {
            if (Resources.images[i] != null) {
                g.drawImage(Resources.images[i], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The form's texts are the resident strings below the interface strings at 136.
        g.setColor(0x000000);
        int y = 0;
        for (int i = 0; i < 136; i++) {
            if (Resources.strings[i] != null) {
                g.drawString(Resources.strings[i], 2, y, Graphics.TOP | Graphics.LEFT);
                // Only resident strings take a line, so unmapped ids leave no gap; with a 16-pixel
                // font the third resident string lands at y 32.
                y += g.getFont().getHeight();
            }
        }
    }

    /** Saves the game. */
    public static final void pause() {
        try {
            // Each value is cast to a byte, so it must stay within -128 to 127 to read back
            // unchanged; a failed write is ignored.
            ThreadRunner.writeRecord(new byte[] {(byte) currentForm, (byte) gameState, (byte) result,
                    (byte) errorCount, (byte) selectedLevel}, "S");
        } catch (Exception ignored) {
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void softKeyPressed(int slot) {
        // Left: to the main menu; right: back to the last save.
        ThreadRunner.enqueue(slot == 0 ? 10 : 11, this);
    }
}
