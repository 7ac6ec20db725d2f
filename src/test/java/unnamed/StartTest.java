/*
 * Drives the whole program on one phone that is started once and shared by every test, so the
 * tests run in name order and each relies on the state the one before left. The first test waits
 * out the splash to reach the main menu, the second pauses and resumes around it, and the middle
 * tests probe clipping, message dispatch, record storage and the string table. The last test
 * presses back on the main menu and checks that the program ends, which is why it must sort last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The start, pause and resume, exit, and the core that they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void startPhone() {
        // Started once for the class; no test restarts the phone, so one that ends or breaks it
        // affects every later test.
        Phone.start();
    }

    @Test
    public void aStartRunsSplashToMainMenu() throws Exception {
        LoadingScreen titled = (LoadingScreen) Phone.await(LoadingScreen.class, null);
        // The first menu slot fills only once the title screen is set up, so this keeps waiting on
        // further screens until it is filled.
        while (titled.menus[0] == null) {
            titled = (LoadingScreen) Phone.await(LoadingScreen.class, titled);
        }
        assertEquals("Menu", titled.menus[0].getLabel());
        assertEquals("New game", Resources.string(136));
        assertNotNull(Resources.images[19]);
        assertNotNull(Resources.images[10]);

        // The soft key skips the 2 s white screen; the black one follows, then main menu 0.
        long skipped = System.currentTimeMillis();
        titled.softKeyPressed(0);
        LoadingScreen black = (LoadingScreen) Phone.await(LoadingScreen.class, titled);
        // Pressing the soft key moves on in well under the 2 s the white screen would otherwise
        // last.
        assertTrue(System.currentTimeMillis() - skipped < 1500);
        assertTrue(black.timed);
        Menu main = Phone.menuAfter(null);

        assertEquals("Play", Phone.labels(main).get(0));
        assertEquals("Version {0}", Resources.string(157));
        assertNull(Resources.string(158));
        // Gives the program time to release splash images 19 and 10, which were loaded while the
        // title showed.
        Thread.sleep(200);
        assertNull(Resources.images[19]);
        assertNull(Resources.images[10]);
    }

    @Test
    public void bPauseStopsLoopsAndResumeBringsScreenBack() throws Exception {
        Menu menu = Phone.menuAfter(null);
        MIDletAccess host = MIDletBridge.getMIDletAccess();
        host.pauseApp();
        // The loops end the pass they are in, then wait.
        Thread.sleep(200);
        // Posted while paused, this message must stay unprocessed for 300 ms, showing the loops
        // really wait.
        int id = ThreadRunner.enqueue(23, null);
        Thread.sleep(300);
        assertFalse(ThreadRunner.isProcessed(id));

        // The screen goes, during the pause or as the loops wake, and comes back 700 ms after the resume.
        long resumed = System.currentTimeMillis();
        host.startApp();
        // The screen must be cleared within 500 ms of resuming; the same menu object then returns
        // no sooner than 700 ms after, and the message posted during the pause has been handled.
        while (ThreadRunner.getCurrentScreen() != null) {
            assertTrue(System.currentTimeMillis() - resumed < 500);
            Thread.sleep(10);
        }
        assertSame(menu, Phone.await(Menu.class, null));
        assertTrue(System.currentTimeMillis() - resumed >= 700);
        assertTrue(ThreadRunner.isProcessed(id));
    }

    @Test
    public void clipToRegionClipsInsideAndLeavesClipOutside() {
        Graphics g = Image.createImage(100, 100).getGraphics();
        int[] old = new int[4];
        // Region x -10..40, y 20..220 meets the 0..100 square in x 0..40, y 20..100, giving clip
        // 0,20,40,80; the previous clip is saved in old.
        assertTrue(ThreadRunner.clipToRegion(g, -10, 20, 50, 200, old));
        assertEquals("0,20,40,80", g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight());
        assertEquals("0,0,100,100", old[0] + "," + old[1] + "," + old[2] + "," + old[3]);

        // Region x 50..60 misses the current clip, which ends at x 40, so the call returns false
        // and leaves the clip unchanged.
        assertFalse(ThreadRunner.clipToRegion(g, 50, 0, 10, 10, old));
        assertEquals("0,20,40,80", g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight());
    }

    @Test
    public void isProcessedReportsDispatchedMessages() throws Exception {
        int id = ThreadRunner.enqueue(23, null);
        assertFalse(ThreadRunner.isProcessed(id + 1));
        // Once send returns, the earlier message has been dispatched.
        Phone.send(23);
        assertTrue(ThreadRunner.isProcessed(id));
    }

    @Test
    public void recordStoreKeepsRecordAndReportsMissingStore() throws Exception {
        try {
            ThreadRunner.readRecord("T");
            fail("a missing store reads");
        } catch (Exception expected) {
        }
        ThreadRunner.writeRecord(new byte[] {1, 2}, "T");
        // A second write replaces the first record, so reading gives 3; a second delete on a
        // missing store is accepted without error.
        ThreadRunner.writeRecord(new byte[] {3}, "T");
        assertEquals(3, ThreadRunner.readRecord("T")[0]);
        ThreadRunner.deleteRecord("T");
        ThreadRunner.deleteRecord("T");
        try {
            ThreadRunner.readRecord("T");
            fail("a deleted store reads");
        } catch (Exception expected) {
        }
    }

    @Test
    public void stringsMapClearAndFill() {
        // Clears 139 through 142 inclusive and leaves 143 alone; mapKey then refills only the keys
        // in its range.
        Resources.clearKeys(139, 142);
        assertNull(Resources.string(139));
        assertNull(Resources.string(142));
        assertEquals("Select", Resources.string(143));

        Resources.mapKey(140, 141);
        assertNull(Resources.string(139));
        assertEquals("Play", Resources.string(140));
        assertEquals("Help", Resources.string(141));
        assertNull(Resources.string(142));
        // Restores the cleared keys for later tests; text puts "v1.29" in place of {0}.
        Resources.mapKey(139, 142);
        assertEquals("Version v1.29", Resources.text(157, new String[] {"v1.29"}));
    }

    @Test
    public void zBackOnMainMenuEndsProgram() throws Exception {
        Menu menu = Phone.menuAfter(null);
        // Soft key 1 on the main menu ends the program.
        menu.softKeyPressed(1);
        assertTrue(Phone.ended());
    }
}
