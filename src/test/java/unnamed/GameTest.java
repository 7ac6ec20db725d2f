/*
 * Drives the real MIDlet in MicroEmulator through Phone and checks the game screen, its save
 * record and the soft-key labels. Tests run in name order and share one running program, so each
 * starts from the screen the one before it left: bMenuSoftKey awaits the game screen that aNewGame
 * opened, and zHostDestroy runs last because it ends the program. Saves are planted by writing
 * record "S" and continuing from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The game screen and its saves, from the start of the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // Waits for the first menu, so no test starts while the program is still starting up.
        Phone.menuAfter(null);
    }

    /** Writes a save, goes back to it through the Restart soft key (message 11) and continues. */
    private static GameCanvas playSave(int form, int state, int result, int errors, int level) throws Exception {
        ThreadRunner.writeRecord(new byte[] {(byte) form, (byte) state, (byte) result, (byte) errors, (byte) level}, "S");
        // Message 11 opens the restart menu, whose row 0 is Continue, action 17 in Menu's item
        // table.
        Menu restart = Phone.menuAfterSending(11);
        Phone.choose(restart, 0);
        // Any game screen other than the menu ends the wait, including the same instance as
        // before.
        return (GameCanvas) Phone.await(GameCanvas.class, restart);
    }

    private static String label(int slot) {
        // A missing command reads as null, which showStatusBranches compares as the text "null".
        return GameStateMachine.gameCanvas.menus[slot] == null ? null : GameStateMachine.gameCanvas.menus[slot].getLabel();
    }

    @Test
    public void aNewGameShowsForm16AndSavesIt() throws Exception {
        Menu main = Phone.menuAfter(null);
        assertEquals("New game", main.labels[1]);
        Phone.choose(main, 1);
        Phone.await(GameCanvas.class, main);

        // Strings 0 to 3 are resident and 4 is not, after starting form 16.
        assertEquals(Arrays.asList("Text 0", "Text 1", "Text 2", "Text 3", null),
                Arrays.asList(Resources.strings).subList(0, 5));
        assertNotNull(Resources.images[1]);
        assertEquals("Menu", label(0));
        assertEquals("Restart", label(1));
        assertEquals(16, ThreadRunner.readRecord("S")[0]);

        // The texts are drawn: the buffer is not all white.
        int[] pixels = new int[Screen.screenWidth * 20];
        // Only the top 20 rows are read, where the first strings are drawn.
        GameCanvas.offscreenImage.getRGB(pixels, 0, Screen.screenWidth, 0, 0, Screen.screenWidth, 20);
        boolean ink = false;
        for (int i = 0; i < pixels.length; i++) {
            // getRGB returns alpha too, so only the RGB bits are compared with white.
            ink = ink || (pixels[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        assertTrue(ink);
    }

    @Test
    public void bMenuSoftKeyLeavesAndContinueResumes() throws Exception {
        GameCanvas game = (GameCanvas) Phone.await(GameCanvas.class, null);
        game.softKeyPressed(0);
        Menu main = Phone.menuAfter(game);
        // With a save, the main menu has no New game row.
        assertEquals(Arrays.asList("Play", "Help", "About", "Exit"), Phone.labels(main));
        assertNull(Resources.images[1]);
        // Leaving the game frees the form's image and the offscreen buffer.
        assertNull(GameCanvas.offscreenImage);

        Phone.choose(main, 0);
        Menu saved = Phone.menuAfter(main);
        Phone.choose(saved, 0);
        // Continue brings back the same game screen instance.
        assertSame(game, Phone.await(GameCanvas.class, saved));
        assertEquals(16, GameCanvas.currentForm);
        assertNotNull(Resources.images[1]);
    }

    @Test
    public void cSaveContinuesAtItsFormWithItsImages() throws Exception {
        playSave(20, 1, 0, 0, -1);
        assertEquals(20, GameCanvas.currentForm);
        assertEquals("Text 27", Resources.string(27));
        assertNull(Resources.string(0));
        for (int id : new int[] {17, 6, 18, 16}) {
            assertNotNull(Resources.images[id]);
        }
        assertNull(Resources.images[21]);

        playSave(21, 1, 0, 0, 0);
        // Level 0 is paired with id 12 in GameCanvas.unlockedLevels, which is the unlock this save
        // expects.
        assertNotNull(Resources.images[12]);
        assertEquals(12, GameCanvas.unlockId);
        assertTrue(GameCanvas.levelUnlockApplied);
        Phone.menuAfterSending(10);
        assertNull(Resources.images[12]);
        assertFalse(GameCanvas.levelUnlockApplied);
    }

    @Test
    public void eRestartThenContinueOrQuit() throws Exception {
        GameCanvas game = playSave(16, 1, 0, 0, -1);
        game.softKeyPressed(1);
        Menu restart = Phone.menuAfter(game);
        assertEquals(Arrays.asList("Continue", "Quit game"), Phone.labels(restart));
        Phone.choose(restart, 0);
        Phone.await(GameCanvas.class, restart);
        assertFalse(GameStateMachine.reloadSave);

        game.softKeyPressed(1);
        restart = Phone.menuAfter(game);
        Phone.choose(restart, 1);
        Menu main = Phone.menuAfter(restart);
        assertEquals("New game", main.labels[1]);
        // Quit game also removes record "S".
        assertFalse(GameCanvas.hasSaveGame());
    }

    @Test
    public void dStatusSoftKeysFollowSave() throws Exception {
        playSave(16, 2, 1, 0, -1);
        assertEquals("Menu", label(0));
        assertEquals("Select", label(1));
    }

    @Test
    public void fPauseDuringPlaySavesAndResumeGoesToMainMenu() throws Exception {
        GameCanvas game = playSave(16, 1, 0, 0, -1);
        GameCanvas.result = 2;
        MIDletAccess host = MIDletBridge.getMIDletAccess();
        host.pauseApp();
        // pauseApp saved the result set just before it, at byte 2.
        assertEquals(2, ThreadRunner.readRecord("S")[2]);
        host.startApp();
        assertEquals("Play", Phone.menuAfter(game).labels[0]);

        // A pause while a session is set up (mode 1) also ends in the main menu.
        Screen before = ThreadRunner.getCurrentScreen();
        // Setting mode directly puts the state machine into mode 1 without going through a menu.
        ThreadRunner.stateMachine.mode = 1;
        host.pauseApp();
        host.startApp();
        Thread.sleep(900);
        Phone.send(14);
        Phone.menuAfter(before);
    }

    @Test
    public void gMessage18ContinuesWithExitRequested() throws Exception {
        Screen before = ThreadRunner.getCurrentScreen();
        Phone.send(18);
        Phone.await(GameCanvas.class, before);
        assertTrue(GameCanvas.exitRequested);
    }

    @Test
    public void loadGameRestoresSaveOrReportsNone() throws Exception {
        ThreadRunner.deleteRecord("S");
        GameCanvas.currentForm = 5;
        assertFalse(GameCanvas.loadGame());
        assertEquals(5, GameCanvas.currentForm);

        ThreadRunner.writeRecord(new byte[] {9, 3, 2, 1, 0}, "S");
        assertTrue(GameCanvas.loadGame());
        // Joining the five fields into one string checks them in a single assertion, in record
        // order.
        assertEquals("9 3 2 1 0", GameCanvas.currentForm + " " + GameCanvas.gameState + " " + GameCanvas.result
                + " " + GameCanvas.errorCount + " " + GameCanvas.selectedLevel);
    }

    @Test
    public void showStatusBranches() {
        int[][] cases = {{1, 1, 0}, {2, 1, 0}, {2, 2, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {1, 0, 1}};
        // Each entry is the left and right labels for the same row of cases, which are gameState,
        // result and errorCount; a space is a blank label and null means no command.
        String[] expected = {"Menu/Restart", "Menu/Select", "Menu/Back", "Menu/ ", "Menu/Try again", "Error/ ",
            "Error/null"};
        for (int i = 0; i < cases.length; i++) {
            GameCanvas.gameState = cases[i][0];
            GameCanvas.result = cases[i][1];
            GameCanvas.errorCount = cases[i][2];
            GameStateMachine.showStatus();
            assertEquals(expected[i], label(0) + "/" + label(1));
        }
    }

    @Test
    public void zHostDestroyDuringPlayEndsProgram() throws Exception {
        playSave(16, 1, 0, 0, -1);
        // destroyApp reaches ThreadRunner.requestExit through MidletShell.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        assertTrue(Phone.ended());
    }
}
