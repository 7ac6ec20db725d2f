/*
 * Bridges the phone's MIDlet lifecycle to ThreadRunner: startApp, pauseApp and destroyApp only
 * post commands or request an exit, so the game's own thread does the work. The first startApp
 * stores this MIDlet in ThreadRunner.midlet, which terminate later needs for notifyDestroyed.
 */
package platform;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ThreadRunner;

/**
 * The MIDlet that the phone loads; it hands the lifecycle to ThreadRunner.
 */
public final class MidletShell extends MIDlet {

    protected final void startApp() {
        // The first start launches the game; later ones resume it.
        if (ThreadRunner.midlet == null) {
            ThreadRunner.midlet = this;
            ThreadRunner.postCommand(1);
        } else {
            ThreadRunner.postCommand(11);
        }
    }

    protected final void pauseApp() {
        ThreadRunner.postCommand(12);
    }

    protected final void destroyApp(boolean unconditional) {
        ThreadRunner.requestExit();
    }

    /**
     * Makes a screen current.
     *
     * @param display     the MIDlet's display
     * @param displayable the screen to show
     */
    public static final void show(Display display, Displayable displayable) {
        display.setCurrent(displayable);
    }

    /** Tells the phone that the MIDlet has ended. */
    public static final void terminate() {
        // Needs startApp to have run at least once, since ThreadRunner.midlet is set only there.
        ThreadRunner.midlet.notifyDestroyed();
    }
}
