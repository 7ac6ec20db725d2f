package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Central application coordinator managing threads, screens, message queues,
 * and lifecycle.
 */
public final class ThreadRunner implements Runnable {

    public static MIDlet midlet;
    public static MainCanvas canvas;
    public static GameStateMachine stateMachine;

    /** The screen currently being displayed. */
    public static Screen currentScreen = null;

    /** The screen queued to become current on the next tick. */
    private static Screen nextScreen = null;

    /** Thread status flags for each worker thread. */
    private static int[] threadStates = new int[5];

    /** Index of this thread in the threadStates array. */
    private final int threadIndex;

    /** Incoming message queue. */
    private static Vector messages;

    /**
     * Ids handed out by enqueue and the id of the last message dispatched; each message raises the
     * id by one.
     */
    private static int messageCounter = 0;
    private static int lastProcessed = 0;

    /** Current lifecycle mode. */
    private static int runMode = 1;

    /** Guards commands 11 and 12. */
    public static int eventsEnabled = 1;

    /** Constructor: start background thread. */
    private ThreadRunner(int threadIndex) {
        // The thread starts at once, and its slot picks the role: 0 render loop, 1 dispatcher, 2
        // startup, 3 delayed resume, 4 shutdown.
        this.threadIndex = threadIndex;
        new Thread(this).start();
    }

    /**
     * Handles a lifecycle command.
     *
     * @param command the command code
     */
    public static final void postCommand(int command) {
        if (command == 11 || command == 12) {
            if (eventsEnabled != 1) {
                return;
            }
        }

        // 2 and 3 stop here, so only 11 and 12 reach the pause and resume branches.
        if (command == 3 || command == 2) {
            return;
        }

        // runMode is 2 running, 3 paused, 4 resume pending, 5 resuming, 6 paused during a pending
        // resume, 7 exiting.
        switch (command) {
        case 1:
            new ThreadRunner(2);
            return;
        case 2:
        case 12:
            if (runMode == 2) {
                stateMachine.setState(2);
                runMode = 3;
                return;
            } else if (runMode == 4) {
                runMode = 6;
            }
            return;
        case 3:
        case 11:
            // Resume runs after 700 ms on its own thread, and a pause in between cancels it.
            if (runMode == 3) {
                runMode = 4;
                new ThreadRunner(3);
                return;
            } else if (runMode == 6) {
                runMode = 4;
            }
            return;
        }
    }

    /**
     * Enqueues a message to be processed by the dispatcher thread.
     *
     * @param messageId the message type
     * @param payload   the message payload
     * @return the assigned message id
     */
    public static final int enqueue(int messageId, Object payload) {
        // messageCounter is raised without a lock. messages is created by the startup thread, so
        // enqueue before that fails.
        messageCounter++;
        Object[] msg = new Object[3];
        msg[0] = new Integer(messageId);
        msg[1] = new Integer(messageCounter);
        msg[2] = payload;
        messages.addElement(msg);
        return messageCounter;
    }

    /**
     * Checks if a message has been processed.
     *
     * @param messageId the message id to check
     * @return true if the message was processed
     */
    public static final boolean isProcessed(int messageId) {
        // Messages are dispatched in order, so every id up to lastProcessed is done, including
        // ones whose handler threw.
        return messageId <= lastProcessed;
    }

    /**
     * Queues the next screen to become current.
     *
     * @param screen the next screen
     */
    public static final void setNextScreen(Screen screen) {
        // Takes effect when the render loop swaps screens; callers that need it current poll
        // getCurrentScreen.
        nextScreen = screen;
    }

    /**
     * Gets the current screen.
     *
     * @return the current screen
     */
    public static final Screen getCurrentScreen() {
        return currentScreen;
    }

    /** Initiates a graceful shutdown by spawning the shutdown coordinator thread. */
    public static final void requestExit() {
        // Workers keep running until thread 4 marks their slots 3.
        runMode = 7;
        new ThreadRunner(4);
    }

    public final void run() {
        int e = 0;

        try {
            synchronized (threadStates) {
                // A slot already marked 3 means stop was requested before this thread ran.
                if (threadStates[threadIndex] == 3) {
                    return;
                }

                threadStates[threadIndex] = 2;
            }

            if (threadIndex == 2) {
                messages = new Vector(5);
                canvas = new MainCanvas();
                platform.MidletShell.show(Display.getDisplay(midlet), canvas);
                Screen.screenWidth = canvas.getWidth();
                Screen.screenHeight = canvas.getHeight();

                GameLauncher.startup();

                // Resets every slot to idle so the workers started next see no stale stop mark.
                for (e = 0; e < 5; e++) {
                    threadStates[e] = 1;
                }

                new ThreadRunner(0);
                new ThreadRunner(1);

                // setState(1) runs on this thread and blocks through loading, splash and main
                // menu.
                stateMachine = GameLauncher.createHandler();
                runMode = 2;
                stateMachine.setState(1);
            } else if (threadIndex == 3) {
                Thread.sleep(700L);

                if (runMode == 4) {
                    runMode = 5;

                    // Errors are swallowed so that runMode always returns to 2.
                    try {
                        stateMachine.setState(3);
                    } catch (Throwable t) {
                    }

                    runMode = 2;

                } else if (runMode == 6) {
                    runMode = 3;
                }
            } else if (threadIndex == 4) {
                try {
                    // Running workers are told to stop; their loops exit and mark themselves idle.
                    synchronized (threadStates) {
                        for (e = 0; e < 5; e++) {
                            if (threadStates[e] == 2) {
                                threadStates[e] = 3;
                            }
                        }
                    }

                    try {
                        stateMachine.setState(4);
                    } catch (Throwable t) {
                    }

                    // This thread's own slot counts as idle for the wait below.
                    threadStates[4] = 1;
                    boolean waiting = true;
                    long timerStart = System.currentTimeMillis();

                    // Wait up to 1.5 s for every worker to report idle.
                    while (waiting && System.currentTimeMillis() - timerStart < 1500L) {
                        waiting = false;

                        for (int l = 0; l < 5; l++) {
                            waiting = waiting || threadStates[l] != 1;
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } catch (Throwable t) {
                }

                platform.MidletShell.terminate();
            } else if (threadIndex == 0) {
                long lastTick = System.currentTimeMillis();

                while (threadStates[threadIndex] == 2) {
                    while (runMode == 3) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    if (currentScreen != null) {
                        canvas.repaint();
                        canvas.serviceRepaints();
                        // Elapsed time is capped; after a 3000 ms stall the tick gets 500.
                        long deltaTime = System.currentTimeMillis() - lastTick;
                        if (deltaTime > 500L) {
                            deltaTime = 500L;
                        }

                        lastTick = System.currentTimeMillis();
                        currentScreen.tick((int) deltaTime);
                    } else {
                        // Restart timing so the first tick of a new screen is not inflated.
                        lastTick = System.currentTimeMillis();
                    }

                    // The swap comes after the tick, so a new screen is first painted on the next
                    // pass.
                    if (currentScreen != nextScreen) {
                        currentScreen = nextScreen;

                        for (int i = 0; i < 2; i++) {
                            // Both menu slots are replaced, and cleared when no screen is set.
                            canvas.setMenuItem(currentScreen != null ? currentScreen.menus[i] : null, i);
                        }

                        if (currentScreen != null) {
                            canvas.scrollOffset = currentScreen.scrollOffset;
                            currentScreen.activate();
                        }
                    }

                    Thread.yield();
                }
            } else if (threadIndex == 1) {
                while (threadStates[threadIndex] == 2) {
                    while (runMode == 3) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    // One message per pass, oldest first.
                    if (!messages.isEmpty()) {
                        Object[] msg = (Object[]) messages.firstElement();
                        messages.removeElementAt(0);

                        try {
                            GameLauncher.dispatch(((Integer) msg[0]).intValue(), msg[2]);
                        } catch (Throwable t) {
                        }

                        // Marked processed even when its handler threw.
                        lastProcessed = ((Integer) msg[1]).intValue();
                    }

                    Thread.yield();
                }
            }

        } catch (Throwable t) {
            // A render or dispatch thread that fails while running is restarted on the same slot
            // after 200 ms, and its slot stays 2.
            if (threadStates[threadIndex] == 2) {
                if (threadIndex == 0 || threadIndex == 1) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ignored) {
                    }

                    new ThreadRunner(threadIndex);
                    return;
                }
            }
        }

        synchronized (threadStates) {
            threadStates[threadIndex] = 1;
        }
    }

    /**
     * Reads a persisted record.
     *
     * @param storeName the store name
     * @return the record data
     * @throws Exception if read failed
     */
    public static final byte[] readRecord(String storeName) throws Exception {
        RecordStore store = null;

        try {
            // A missing store throws from openRecordStore, and an empty one is reported with
            // NullPointerException. Only record 1 is read.
            if ((store = RecordStore.openRecordStore(storeName, false)) == null || store.getNumRecords() < 1) {
                throw new NullPointerException();
            }

            return store.getRecord(1);
        } finally {
            // The store is closed on every path; close errors are ignored.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Writes a persisted record.
     *
     * @param data      the record data
     * @param storeName the store name
     * @throws Exception if write failed
     */
    public static final void writeRecord(byte[] data, String storeName) throws Exception {
        RecordStore store = null;
        try {
            // A new store gets an empty first record so that record id 1 exists for setRecord.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() < 1) {
                store.addRecord(null, 0, 0);
            }

            store.setRecord(1, data, 0, data.length);
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Deletes a record store.
     *
     * @param storeName the store name to delete
     */
    public static final void deleteRecord(String storeName) {
        try {
            // Errors, including a missing store, are ignored.
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ignored) {
        }
    }

    /**
     * Intersects the current clip with the provided bounds and stores the old clip.
     *
     * @param g        graphics context
     * @param x        target x
     * @param y        target y
     * @param width    target width
     * @param height   target height
     * @param oldClip  array to receive the old clip values (at least length 4)
     * @return true if the clip now spans a non-zero area
     */
    public static final boolean clipToRegion(Graphics g, int x, int y, int width, int height, int[] oldClip) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();

        // The old clip is saved even when false is returned, in which case the clip is left
        // unchanged.
        oldClip[0] = oldX;
        oldClip[1] = oldY;
        oldClip[2] = oldWidth;
        oldClip[3] = oldHeight;

        // Example: clip (0,0,100,100) and request (-10,20,50,200) give (0,20,40,80).
        if (x < oldX) {
            width -= oldX - x;
            x = oldX;
        }

        if (y < oldY) {
            height -= oldY - y;
            y = oldY;
        }

        if (x + width > oldX + oldWidth) {
            width = oldX + oldWidth - x;
        }

        if (y + height > oldY + oldHeight) {
            height = oldY + oldHeight - y;
        }

        if (width > 0 && height > 0) {
            g.setClip(x, y, width, height);
            return true;
        }

        return false;
    }
}
