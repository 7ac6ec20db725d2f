/*
 * Fills the screen with one colour and can centre a text in its complement. A timed screen counts
 * the ticks it gets and, once its duration has passed, sends its kind message to the dispatcher;
 * any key or soft key sends it as well, and it is sent only once. Screens are made through the
 * factories, which set the label and the colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A plain screen of one colour: the blank loading screen and the splash screens.
 */
public final class LoadingScreen extends Screen {

    /** The message sent once when the time has passed or a key is pressed; -1 sends none. */
    public int kind = -1;

    /** Whether the screen sends kind once its duration has passed. */
    public boolean timed = false;

    /** The centred text, or null. */
    private String label;

    private int background;

    private int duration;

    /**
     * Milliseconds counted so far; it grows only while timed is set.
     */
    private int elapsed = 0;

    /**
     * @param text the string id of the centred text, or -1
     * @return a white loading screen
     */
    public static final LoadingScreen create(int text) {
        return createPlain(text, 0xFFFFFF);
    }

    /**
     * @param text       the string id of the centred text, or -1; drawn when it is resident
     * @param background the fill colour
     * @return the screen
     */
    public static final LoadingScreen createPlain(int text, int background) {
        LoadingScreen screen = new LoadingScreen();
        screen.label = text >= 0 ? Resources.string(text) : null;
        screen.background = background;
        return screen;
    }

    /**
     * @param text       the string id of the left soft key's label
     * @param background the fill colour
     * @return the screen
     */
    public static final LoadingScreen createTitled(int text, int background) {
        LoadingScreen screen = createPlain(-1, background);
        screen.setMenuLine(Resources.string(text), 0);
        return screen;
    }

    /**
     * @param ms how long a timed screen shows before it sends kind
     */
    public final void setDuration(int ms) {
        duration = ms;
    }

    public final void tick(int ms) {
        // The && keeps elapsed from growing while the screen is not timed; with a duration of 2000
        // and ticks of 50, the 40th tick sends.
        if (timed && (elapsed += ms) >= duration) {
            send();
        }
    }

    public final void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (label != null) {
            // Inverting the RGB bits gives a readable text colour: white 0xFFFFFF gives black
            // 0x000000.
            g.setColor(~background & 0xFFFFFF);
            g.drawString(label, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    public final void keyPressed(int gameAction) {
        send();
    }

    public final void softKeyPressed(int slot) {
        send();
    }

    /** Sends kind once, so that a key and the timer do not both advance the splash. */
    private synchronized void send() {
        // Being synchronized, the check and the reset happen as one step, so two callers cannot
        // both see kind set.
        if (kind >= 0) {
            ThreadRunner.enqueue(kind, this);
            kind = -1;
        }
    }
}
