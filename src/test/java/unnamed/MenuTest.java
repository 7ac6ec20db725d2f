/*
 * Checks the menus of the real program through Phone: their rows, selection limits, scrolling,
 * soft keys and the menus that messages open. Tests run in name order on one shared program, and
 * uppercase sorts before lowercase, so aboutShowsVersion runs right after the two a tests and
 * before bPlay creates a save; zExitItem runs last because it ends the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, from the start of the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.menuAfter(null);
    }

    @Test
    public void aMainMenuOnFirstRun() throws Exception {
        Menu main = Phone.menuAfter(null);
        assertEquals(Arrays.asList("Play", "New game", "Help", "About", "Exit"), Phone.labels(main));
        assertEquals(0, main.selected);
        assertEquals("Select", main.menus[0].getLabel());
        assertEquals("Back", main.menus[1].getLabel());
    }

    @Test
    public void aSelectionStopsAtBothEnds() throws Exception {
        Menu main = Phone.menuAfter(null);
        main.keyPressed(Canvas.UP);
        assertEquals(0, main.selected);
        // Six presses on five rows show that the selection stops at the last row.
        for (int i = 0; i < 6; i++) {
            main.keyPressed(Canvas.DOWN);
        }
        assertEquals(4, main.selected);
        main.keyPressed(Canvas.UP);
        assertEquals(3, main.selected);
    }

    @Test
    public void bPlayStartsNewGameWithoutSaveAndOffersContinueWithOne() throws Exception {
        Menu main = Phone.menuAfter(null);
        // Play is row 0 of the first-run main menu; the left soft key runs the selected row like
        // Fire.
        main.setDefault(0);
        main.softKeyPressed(0);
        GameCanvas game = (GameCanvas) Phone.await(GameCanvas.class, main);
        assertEquals(16, GameCanvas.currentForm);

        game.softKeyPressed(0);
        main = Phone.menuAfter(null);
        Phone.choose(main, 0);
        // Once a save exists, Play opens a menu offering Continue.
        assertEquals(Arrays.asList("Continue", "New game"), Phone.labels(Phone.menuAfter(main)));
    }

    @Test
    public void helpListsItsLinesScrollsAndGoesBack() throws Exception {
        Menu help = Phone.menuAfterSending(22);
        assertEquals(32, help.count);
        assertEquals("Text 4", help.labels[0]);
        // Strings 4 to 32 take rows 0 to 28, so row 28 holds string 32.
        assertEquals("Text 32", help.labels[28]);
        assertEquals(Arrays.asList("Text 77", "Text 53", "Text 54"), Phone.labels(help).subList(29, 32));

        for (int i = 0; i < 40; i++) {
            help.keyPressed(Canvas.DOWN);
        }
        assertEquals(31, help.selected);
        // Forty presses go past the last row and stop at 31, and reaching it has moved the scroll
        // away from 0.
        assertTrue(help.scrollOffset > 0);
        assertEquals(help.scrollOffset, ThreadRunner.canvas.scrollOffset);

        // A line of text has no action: Fire leaves the help up.
        help.keyPressed(Canvas.FIRE);
        // The pause gives any message that Fire might have enqueued time to be handled before the
        // check.
        Thread.sleep(300);
        assertSame(help, ThreadRunner.getCurrentScreen());

        help.softKeyPressed(1);
        assertEquals("Play", Phone.menuAfter(help).labels[0]);
    }

    @Test
    public void aboutShowsVersionAndGoesBack() throws Exception {
        Menu main = Phone.menuAfterSending(19);
        // Row 3 is About in the five-row main menu that aMainMenuOnFirstRun lists, which is still
        // shown because this test runs before bPlay.
        Phone.choose(main, 3);
        Menu about = Phone.menuAfter(main);
        assertEquals(Arrays.asList("Version v1.29"), Phone.labels(about));
        about.softKeyPressed(1);
        assertEquals("Play", Phone.menuAfter(about).labels[0]);
    }

    @Test
    public void reloadShowsMenu1() throws Exception {
        Menu reloaded = Phone.menuAfterSending(4);
        assertEquals(Arrays.asList("New game", "Help", "About", "Exit"), Phone.labels(reloaded));
        assertEquals("Menu", GameStateMachine.gameCanvas.menus[0].getLabel());
    }

    @Test
    public void restartMenu6OffersContinueAndQuitAndGoesBack() throws Exception {
        Menu restart = Phone.menuAfterSending(11);
        assertEquals(Arrays.asList("Continue", "Quit game"), Phone.labels(restart));
        // Back from menu 6 sends 19, which leads to the main menu.
        restart.softKeyPressed(1);
        assertEquals("Play", Phone.menuAfter(restart).labels[0]);
    }

    @Test
    public void zExitItemEndsProgram() throws Exception {
        Menu main = Phone.menuAfter(null);
        // The row is looked up by label, since Exit's row depends on whether a save exists.
        Phone.choose(main, Phone.labels(main).indexOf("Exit"));
        assertTrue(Phone.ended());
    }
}
