/*
 * Starts the real MIDlet once in MicroEmulator's Headless host and gives tests ways to wait for
 * the screens and messages it produces. Every wait polls ThreadRunner every 20 ms for up to 10
 * seconds; await fails with an AssertionError, while send and ended simply return when time runs
 * out. Menus are driven by calling their key handlers directly.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a display, and waits for what it shows.
 */
final class Phone {

    private Phone() {
    }

    /** Starts the MIDlet as the phone does; Headless returns once startApp ran. */
    static void start() {
        // Record stores live in memory and the MIDlet is loaded by the system class loader, so the
        // MIDlet's classes are the ones the tests load.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "platform.MidletShell"});
    }

    /** Waits up to 10 s for a current screen of the type that is not old. */
    static Screen await(Class type, Screen old) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Screen screen;
        // The loop continues while the current screen is of another type or is still old; passing
        // null accepts any screen of the type.
        while (!type.isInstance(screen = ThreadRunner.getCurrentScreen()) || screen == old) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + type.getName() + ", still " + screen);
            }
            Thread.sleep(20);
        }
        return screen;
    }

    /** Waits for a menu other than the current screen after the action that the caller just took. */
    static Menu menuAfter(Screen old) throws InterruptedException {
        return (Menu) await(Menu.class, old);
    }

    /** Sends a message and waits for a menu other than the screen that was current before it. */
    static Menu menuAfterSending(int message) throws InterruptedException {
        // The screen is read before sending, so a reply that arrives at once is still seen as new.
        Screen before = ThreadRunner.getCurrentScreen();
        send(message);
        return menuAfter(before);
    }

    /** Sends a message and waits until the dispatcher has handled it. */
    static void send(int message) throws InterruptedException {
        int id = ThreadRunner.enqueue(message, null);
        long end = System.currentTimeMillis() + 10000;
        while (!ThreadRunner.isProcessed(id) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static List labels(Menu menu) {
        return Arrays.asList(menu.labels).subList(0, menu.count);
    }

    /** Moves the selection to a row and presses Fire. */
    static void choose(Menu menu, int row) {
        // Only Down is pressed, so the row must not be above the selection.
        while (menu.selected < row) {
            menu.keyPressed(javax.microedition.lcdui.Canvas.DOWN);
        }
        menu.keyPressed(javax.microedition.lcdui.Canvas.FIRE);
    }

    /** Waits up to 10 s for the host to see the MIDlet destroyed. */
    static boolean ended() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getMIDletContext(ThreadRunner.midlet) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return MIDletBridge.getMIDletContext(ThreadRunner.midlet) == null;
    }
}
