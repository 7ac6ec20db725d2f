/*
 * Runs the game's flow between loading, splash screens, menus and play, reacting to lifecycle
 * actions in setState and to queued messages in handleMessage. At startup, setState(1) queues
 * message 5, and the two sides then meet through phase and loadPhase, guarded by monitor: the
 * loader reports progress in loadPhase and the startup thread waits until the splash sequence sets
 * it to 7. Every screen change goes through ThreadRunner.setNextScreen, and several helpers
 * sleep-poll until the screen thread has actually swapped the screen in. savedScreen, pendingPause
 * and mode record where to return after a pause. Starting play always runs initSession before
 * enterPlaying.
 */
package unnamed;

/**
 * State controller implementing concrete game flow and resource loading.
 */
public final class GameStateMachine {

    /**
     * Resource set passed to Resources.select when message 4 or 5 loads; setState(1) sets it to 0
     * before queuing the load.
     */
    private static int selectedSet = -1;
    /**
     * Startup progress seen by the loader: 4 once setState(1) has queued the load, 5 once it waits
     * for the splash sequence to end.
     */
    private static int phase = 1;
    /**
     * Loader progress: 3 while loading, 5 when loading is done, 6 while a splash shows, 7 after
     * the last splash; setState(1) waits on these values.
     */
    private static int loadPhase = 1;
    /**
     * Lock and wait/notify object for phase and loadPhase, shared by the startup thread and the
     * message thread.
     */
    private static Object monitor = new Object();
    /**
     * Splash step from -1 to 2; handleMessage advances it by one for each splash shown.
     */
    private static int splashIndex = -1;
    /**
     * Set when a pause arrives while mode is 1; a later resume then does nothing and enterPlaying
     * goes back to the menu instead of starting play.
     */
    private boolean pendingPause = false;
    /**
     * Screen to return to after a pause; null makes restoreScreen open main menu 0.
     */
    private Screen savedScreen = null;
    /**
     * 1 while loading or preparing a level, 2 after restoreScreen has shown a menu or saved
     * screen, 3 while the game canvas is playing.
     */
    public int mode = 1;
    public static boolean levelStarted = false;
    public static boolean saveAvailable = false;
    public static boolean reloadSave = false;
    public static GameCanvas gameCanvas = null;

    /**
     * Resource ids that resetKeys disables on leaving a level; -1 entries are skipped.
     */
    private static final short[] levelResources = {-1,-1,-1,-1,-1,-1,-1,3,11,-1,15,18,16,13,-1,-1,8,1,2,14,7,-1,4,9,-1,6,5,-1,-1,17,-1,-1,12,-1,-1,-1,-1,21};
    /**
     * Start/end pairs for applyKeyPair, indexed by twice the game state; -1,-1 means no range is
     * mapped.
     */
    private static final short[] stringRanges = {
            4,32, 47,55, 56,66, -1,-1, 67,76, 114,118, 77,87, 126,128,
            93,97, 98,106, 122,123, 107,111, 112,114, 115,121, 33,46, 88,92,
            0,3, 125,125, 56,66, 129,135,
            -1,-1, -1,-1};

    /**
     * Executes lifecycle state transitions.
     *
     * @param action action code
     */
    public final void setState(int action) {
        // Action 1 is startup, 2 pause and 3 resume; any other action, including 4, does nothing.
        switch (action) {
        case 1:
            selectedSet = 0;
            ThreadRunner.enqueue(5, this);
            Resources.enable(19);
            Resources.enable(10);
            // loadPhase 5 or 6 here means the load finished while phase was not yet 4, so it showed
            // the untimed blank screen, which only message 8 moves past.
            synchronized (monitor) {
                phase = 4;
                if (loadPhase >= 5) {
                    ThreadRunner.enqueue(8, this);
                }
            }

            Resources.enable(20);
            Menu.attach(this);
            Menu.firstLabel = 143;
            Menu.secondLabel = 144;

            // saveAvailable records whether a saved game loaded; addMenuItems reads it.
            saveAvailable = GameCanvas.loadGame();

            synchronized (monitor) {
                // Blocks until the loader has set loadPhase to 5 or more, meaning loading has
                // finished.
                while (loadPhase <= 4) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            // Setting phase 5 under the lock makes the final splash step notify this thread; the
            // loop then waits for loadPhase 7.
            synchronized (monitor) {
                phase = 5;
                while (loadPhase < 7) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException ignored) {
                    }
                }

                // Shows the screen saved by a pause during startup if there is one, otherwise main
                // menu 0.
                restoreScreen();

                // Sleep-polls until the screen thread has made a Menu current before the
                // startup-only resources are disabled.
                while (!(ThreadRunner.getCurrentScreen() instanceof Menu)) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }
                }

                Resources.disable(19);
                Resources.disable(10);
            }
            return;
        case 2:
            // Pause: with mode 1 nothing is showing yet, so the pause is only recorded for
            // enterPlaying to act on.
            GameCanvas.routeTarget = 2;
            if (mode == 1) {
                pendingPause = true;
                return;
            } else {
                pendingPause = false;
            }

            // A paused game is not saved as a screen, so a later restore lands on main menu 0.
            if (mode == 3) {
                GameCanvas.pause();
                savedScreen = null;
            } else {
                savedScreen = ThreadRunner.getCurrentScreen();
            }

            ThreadRunner.setNextScreen(null);
            return;
        case 3:
            GameCanvas.routeTarget = 2;
            // A pause recorded during loading is still pending, so the resume is dropped.
            if (pendingPause) {
                return;
            }

            // Resuming from play goes through message 10, which leaves the level and returns to
            // the menu.
            if (mode == 3) {
                ThreadRunner.enqueue(10, this);
                return;
            }

            restoreScreen();
            return;
        }
    }

    /**
     * Handles a message taken from the dispatcher queue.
     *
     * @param message message code
     * @param payload message payload
     */
    public final void handleMessage(int message, Object payload) {
        // Message 8 skips the load handshake and goes straight to the splash sequence.
        splash: {
            switch (message) {
            case 2:
                return;
            case 3:
                return;
            case 4:
            // Messages 4 and 5 load resources behind an untimed blank screen; message 5 is the one
            // setState(1) queues.
            case 5: {
                LoadingScreen blank = LoadingScreen.create(-1);
                ThreadRunner.setNextScreen(blank);
                Resources.select(selectedSet);
                Resources.disable(0);
                Resources.mapKey(136, 254);

                // Past startup (phase 5), a load goes straight to main menu 1 instead of the
                // splash sequence.
                if (phase == 5) {
                    if (gameCanvas != null) {
                        gameCanvas.setMenuLine(Resources.string(142), 0);
                    }

                    Menu mainMenu = Menu.create(1);
                    ThreadRunner.setNextScreen(mainMenu);

                    // If a pause saved the blank screen, the menu replaces it so that resuming
                    // does not return to a blank screen.
                    if (savedScreen == blank) {
                        savedScreen = mainMenu;
                    }
                    return;
                }

                synchronized (monitor) {
                    // This break leaves the switch, so the code after it marks the load as done.
                    loadPhase = 3;
                    break;
                }
            }
            // Messages 6 and 7 skip loading but still mark it done and begin the splash sequence.
            case 6:
            case 7:
                break;
            case 8:
                break splash;
            case 9:
                ThreadRunner.requestExit();
                return;
            case 10:
                showLevelScreen();
                resetKeys();
                restoreScreen();
                return;
            case 11:
                GameCanvas.resetGame();
                reloadSave = true;
                // reloadSave makes the next continue reload the save.
                saveAvailable = GameCanvas.loadGame();
                showLevelScreen();
                resetKeys();
                ThreadRunner.setNextScreen(Menu.create(6));
                return;
            case 12:
                GameCanvas.resetGame();
                levelStarted = false;
                saveAvailable = false;
                // Deletes the save store "S", and message 10 then leaves the level for the menu.
                ThreadRunner.deleteRecord("S");
                ThreadRunner.enqueue(10, this);
                return;
            case 13: {
                // Continue with no save game falls through as a new game by rewriting message to
                // 14.
                if (!GameCanvas.hasSaveGame()) {
                    message = 14;
                } else {
                    ThreadRunner.setNextScreen(Menu.create(2));
                    return;
                }
            }

            case 14:
            case 17: {
                mode = 1;
                saveAvailable = true;

                int savedState;
                // New game clears the save record and starts at state 16; levelStarted false makes
                // enterPlaying call startLevel.
                if (message == 14) {
                    levelStarted = false;
                    savedState = 16;
                    ThreadRunner.deleteRecord("S");
                    GameCanvas.resetGame();
                } else {
                    // Rereads the save only when message 11 asked for it, then clears the request.
                    if (reloadSave) {
                        GameCanvas.loadGame();
                        reloadSave = false;
                    }

                    // Continue resumes from the state stored by the last save load.
                    savedState = GameCanvas.currentForm;
                }

                initSession(savedState);
                enterPlaying(savedState);
                return;
            }
            case 18:
                // Marks the exit, then runs the continue path through message 17.
                GameCanvas.exitRequested = true;
                ThreadRunner.enqueue(17, this);
                return;
            case 19:
                restoreScreen();
                return;
            case 20:
                showLevelScreen();
                resetKeys();
                return;
            case 22:
                ThreadRunner.setNextScreen(LoadingScreen.create(-1));
                // Maps three fixed key ranges before showing menu 4.
                Resources.mapKey(4, 32);
                Resources.mapKey(77, 77);
                Resources.mapKey(53, 54);
                ThreadRunner.setNextScreen(Menu.create(4));
                return;
            case 23:
                return;
            default:
                return;
            }

            synchronized (monitor) {
                loadPhase = 5;
                monitor.notify();
                // splashIndex 0 leads to the timed titled splash; -1 leads to the untimed blank
                // step used when startup has not reached phase 4.
                splashIndex = (phase == 4) ? 0 : -1;
            }
        }

        // With phase 4: first pass gives splashIndex 1, a white titled splash of string 142 for
        // 2000 ms; the next message 8 gives 2, a black plain splash of string 45 for 3000 ms; the
        // next message 8 ends the sequence.
        if (splashIndex < 2) {
            loadPhase = 6;
            splashIndex++;

            int[] stringIndices = {-1, 142, 45};
            int[] bgColors = {16777215, 16777215, 0};
            int[] splashDurations = {0, 2000, 3000};

            LoadingScreen splash;
            if (splashIndex == 1) {
                splash = LoadingScreen.createTitled(stringIndices[splashIndex], bgColors[splashIndex]);
            } else {
                splash = LoadingScreen.createPlain(stringIndices[splashIndex], bgColors[splashIndex]);
            }

            // Index 0 stays untimed, so only a message 8 moves past it.
            if (splashIndex > 0) {
                splash.kind = 8;
                splash.timed = true;
                splash.setDuration(splashDurations[splashIndex]);
            }

            ThreadRunner.setNextScreen(splash);
            return;
        }

        // Clears the kind of the splash still showing once the sequence is over.
        if (ThreadRunner.getCurrentScreen() instanceof LoadingScreen) {
            ((LoadingScreen) ThreadRunner.getCurrentScreen()).kind = -1;
        }

        synchronized (monitor) {
            loadPhase = 7;
            // Notifies only when setState(1) is already waiting at phase 5; otherwise its loop
            // finds loadPhase 7 when it checks.
            if (phase == 5) {
                monitor.notify();
            }
        }
    }

    /**
     * Sleep-polls until a LoadingScreen is current, so it must run on a thread other than the
     * screen thread.
     */
    private void showLevelScreen() {
        mode = 1;
        if (ThreadRunner.getCurrentScreen() instanceof LoadingScreen) {
            return;
        }

        ThreadRunner.setNextScreen(LoadingScreen.create(-1));
        while (!(ThreadRunner.getCurrentScreen() instanceof LoadingScreen)) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Dynamically injects menu items based on runtime state.
     */
    public final void addMenuItems(Menu menu, int screenIndex) {
        // Screen 0 gets item 0 only when there is neither a loaded save nor a started level.
        if (screenIndex == 0) {
            menu.addItem(2);
            if (!saveAvailable && !levelStarted) {
                menu.addItem(0);
            }
            menu.setDefault(0);
        }
        if (screenIndex == 1) {
            menu.addItem(0);
        }
        if (screenIndex == 5) {
            // Screen 5 shows string 157 filled in with the version text.
            menu.setItem(0, Resources.text(157, new String[]{"v1.29"}));
        }
    }

    /**
     * Leaves mode 2 and clears any pending pause, since a screen is now showing again.
     */
    private void restoreScreen() {
        if (savedScreen == null) {
            ThreadRunner.setNextScreen(Menu.create(0));
        } else {
            ThreadRunner.setNextScreen(savedScreen);
            savedScreen = null;
        }
        mode = 2;
        pendingPause = false;
    }

    private void enterPlaying(int levelIndex) {
        // A pause that arrived while loading turns the start into message 10, which returns to the
        // menu.
        if (pendingPause) {
            ThreadRunner.enqueue(10, this);
            return;
        }

        // The first entry starts the level; later entries resume it until levelStarted is cleared.
        if (!levelStarted) {
            GameCanvas.startLevel(levelIndex);
            levelStarted = true;
        } else {
            GameCanvas.resume();
        }

        ThreadRunner.setNextScreen(gameCanvas);
        mode = 3;
        showStatus();
    }

    private void applyLevel(int state) {
        GameCanvas.applyLevel(state);
    }

    /**
     * Enables resources for a game state; for example state 2 enables 18, 16, the shared set 21,
     * 15, 11, 13, 3, 2, 14, then 4, 6 and, since extraKeys is 1, resource 1.
     */
    private void setupKeys(int state) {
        Resources.enable(18);
        Resources.enable(16);

        switch (state) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6:
            case 7: case 8: case 9: case 10: case 11: case 12:
            case 13: case 14: case 15: case 16: case 17: case 18:
                Resources.enable(21);
                Resources.enable(15);
                Resources.enable(11);
                Resources.enable(13);
                Resources.enable(3);
                Resources.enable(2);
                Resources.enable(14);
                break;
            case 20:
                Resources.enable(17);
                Resources.enable(6);
                break;
        }

        int extraKeys = 0;

        switch (state) {
            case 0: case 16:
                extraKeys = 1;
                break;
            case 1:
                extraKeys = 1;
                Resources.enable(7);
                break;
            case 2:
                Resources.enable(4);
                extraKeys = 1;
                Resources.enable(6);
                break;
            case 3:
                extraKeys = 2;
                break;
            case 5:
                Resources.enable(4);
                Resources.enable(6);
                break;
            case 6:
                extraKeys = 2;
                break;
            case 7: case 11: case 12:
                extraKeys = 2;
                break;
            case 8:
                extraKeys = 1;
                Resources.enable(5);
                break;
            case 9:
                extraKeys = 2;
                Resources.enable(9);
                break;
            case 10:
                extraKeys = 2;
                Resources.enable(8);
                break;
            case 13:
                extraKeys = 2;
                Resources.enable(4);
                break;
            case 14:
                Resources.enable(6);
                break;
            case 17:
                extraKeys = 1;
                Resources.enable(6);
                break;
            case 18:
                extraKeys = 1;
                Resources.enable(4);
                Resources.enable(6);
                break;
            case 21:
                if (GameCanvas.selectedLevel >= 0 && !GameCanvas.levelUnlockApplied) {
                    GameCanvas.unlockId = -1;
                    // unlockedLevels holds pairs of level and resource id; the first pair matching
                    // selectedLevel gives unlockId.
                    for (int i = 0; i < GameCanvas.unlockedLevels.length; i += 2) {
                        if (GameCanvas.unlockedLevels[i] == GameCanvas.selectedLevel) {
                            GameCanvas.unlockId = GameCanvas.unlockedLevels[i + 1];
                            break;
                        }
                    }
                    if (GameCanvas.unlockId >= 0) {
                        Resources.enable(GameCanvas.unlockId);
                        // The flag stops the unlock from being enabled twice, and resetKeys uses
                        // it to disable the unlock again.
                        GameCanvas.levelUnlockApplied = true;
                    }
                }
                break;
        }

        // Values 1 and 2 both only enable resource 1.
        if (extraKeys == 1) {
            Resources.enable(1);
            return;
        }
        if (extraKeys == 2) {
            Resources.enable(1);
        }
    }

    private void resetKeys() {
        // Drops the offscreen buffers along with the level resources.
        GameCanvas.offscreenGraphics = null;
        GameCanvas.offscreenImage = null;

        for (int i = 0; i < levelResources.length; i++) {
            if (levelResources[i] >= 0) {
                Resources.disable(levelResources[i]);
            }
        }

        if (GameCanvas.selectedLevel >= 0 && GameCanvas.levelUnlockApplied) {
            GameCanvas.levelUnlockApplied = false;
            Resources.disable(GameCanvas.unlockId);
        }
    }

    /**
     * Shows a blank screen and waits for it before building the canvas and applying the level,
     * keys and key ranges in that order.
     */
    private void initSession(int levelIndex) {
        ThreadRunner.setNextScreen(LoadingScreen.create(-1));

        while (!(ThreadRunner.getCurrentScreen() instanceof LoadingScreen)) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
            }
        }

        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
        }

        applyLevel(levelIndex);
        setupKeys(levelIndex);
        applyKeyPair(levelIndex);
    }

    /**
     * Clears mappings 0 to 128 and then maps the pair for the state; for example state 1 reads
     * entries 2 and 3 and maps 47 to 55.
     */
    private static void applyKeyPair(int state) {
        state = state << 1;
        Resources.clearKeys(0, 128);

        if (stringRanges[state] >= 0) {
            Resources.mapKey(stringRanges[state], stringRanges[state + 1]);
        }

        // 40 is state 20 after doubling; its pair is -1,-1, so only keys 27 and 253 get mapped.
        if (state == 40) {
            Resources.mapKey(27, 27);
            Resources.mapKey(253, 253);
        }
    }

    /**
     * Derives contextual menu status labels from runtime conditions.
     */
    public static final void showStatus() {
        // gameCanvas must already exist; initSession creates it. Both lines are cleared, so unlisted
        // game states show nothing.
        gameCanvas.setMenuLine(null, 0);
        gameCanvas.setMenuLine(null, 1);

        if (GameCanvas.errorCount > 0) {
            gameCanvas.setMenuLine(Resources.string(139), 0);
            return;
        }

        switch (GameCanvas.gameState) {
            case 1:
                gameCanvas.setMenuLine(Resources.string(142), 0);
                gameCanvas.setMenuLine(Resources.string(138), 1);
                return;
            case 2:
                gameCanvas.setMenuLine(Resources.string(142), 0);
                // Result 1 shows string 143 and result 2 shows 144; any other result shows a
                // single space.
                if (GameCanvas.result == 1) {
                    gameCanvas.setMenuLine(Resources.string(143), 1);
                    return;
                }
                if (GameCanvas.result == 2) {
                    gameCanvas.setMenuLine(Resources.string(144), 1);
                    return;
                }

                gameCanvas.setMenuLine(" ", 1);
                return;
            case 3:
                gameCanvas.setMenuLine(Resources.string(142), 0);
                gameCanvas.setMenuLine(Resources.string(145), 1);
                return;
            case 4:
                gameCanvas.setMenuLine(Resources.string(139), 0);
                gameCanvas.setMenuLine(" ", 1);
                return;
            case 5:
            case 6:
            case 7:
                gameCanvas.setMenuLine(Resources.string(142), 0);
                gameCanvas.setMenuLine(Resources.string(138), 1);
                return;
        }
    }
}
