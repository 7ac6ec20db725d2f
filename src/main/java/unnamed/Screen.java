/*
 * Gives every screen empty handlers that MainCanvas calls, plus the screen size shared by all
 * screens and the two soft-key commands that a screen owns. setMenuLine keeps menus up to date at
 * all times but changes the canvas only while the screen is current.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens that MainCanvas shows; every handler does nothing unless a screen overrides it.
 */
public abstract class Screen {

    public static int screenWidth;
    /**
     * Static, so one size holds for every screen and for the buffers sized from it.
     */
    public static int screenHeight;

    /** Commands of the left (0) and right (1) soft keys; the render loop installs them. */
    public Command[] menus = new Command[2];

    /** Vertical scroll in pixels, handed to the canvas when the screen becomes current. */
    public int scrollOffset = 0;

    /**
     * Advances the screen.
     *
     * @param ms milliseconds since the last tick
     */
    public void tick(int ms) {
    }

    /** Called when the screen becomes current. */
    public void activate() {
    }

    public void paint(Graphics g) {
    }

    /**
     * Handles a key.
     *
     * @param gameAction the key's game action
     */
    public void keyPressed(int gameAction) {
    }

    /**
     * Handles a soft key.
     *
     * @param slot 0 left, 1 right
     */
    public void softKeyPressed(int slot) {
    }

    /**
     * Sets the command of a soft key, and shows it at once when this screen is current.
     *
     * @param label the command's label; null removes it
     * @param line  0 left, 1 right
     */
    public final void setMenuLine(String label, int line) {
        // The phone places BACK commands on the left soft key and SCREEN commands on the right.
        menus[line] = label == null ? null : new Command(label, line == 0 ? Command.BACK : Command.SCREEN, 1);
        // A screen that is not current only keeps the new command in menus.
        if (ThreadRunner.getCurrentScreen() == this) {
            ThreadRunner.canvas.setMenuItem(menus[line], line);
        }
    }
}
