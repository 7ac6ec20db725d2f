/*
 * Asks ThreadRunner for the current Screen on every paint, key and command, so switching screens
 * needs no change here. Keys reach the screen as game actions and the two commands as slot
 * numbers, and a screen's drawing is shifted up by scrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas of the game: paints the current screen and hands it keys and soft keys.
 */
public final class MainCanvas extends Canvas implements CommandListener {

    /** Vertical scroll of the current screen in pixels. */
    public int scrollOffset = 0;

    /** The commands on the left (0) and right (1) soft keys. */
    private final Command[] slots = new Command[2];

    public MainCanvas() {
        setCommandListener(this);
    }

    /**
     * Replaces the command of a soft key.
     *
     * @param command the new command; null leaves the slot empty
     * @param slot    0 left, 1 right
     */
    public final void setMenuItem(Command command, int slot) {
        if (slots[slot] != null) {
            // The old command is removed first, so a slot never shows two commands.
            removeCommand(slots[slot]);
        }
        slots[slot] = command;
        if (command != null) {
            addCommand(command);
        }
    }

    protected final void paint(Graphics g) {
        Screen screen = ThreadRunner.getCurrentScreen();
        // Screens draw in their own coordinates; the shift shows the part from scrollOffset down.
        g.translate(0, -scrollOffset);
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        Screen screen = ThreadRunner.getCurrentScreen();
        if (screen != null) {
            screen.keyPressed(getGameAction(keyCode));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        Screen screen = ThreadRunner.getCurrentScreen();
        if (screen != null) {
            // Any command other than the left one counts as the right slot.
            screen.softKeyPressed(command == slots[0] ? 0 : 1);
        }
    }
}
