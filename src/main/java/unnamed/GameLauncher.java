package unnamed;

/**
 * Application bootstrapper for the game subsystem.
 */
public final class GameLauncher {

    /** Prevent instantiation. */
    private GameLauncher() {
    }

    /**
     * Initializes game subsystems: loads resources and initializes the menu system.
     */
    public static final void startup() {
        // Runs on the startup thread after the screen size is known, before the worker threads
        // start.
        Resources.load();
        Menu.init();
    }

    /**
     * Creates and returns a new state machine instance.
     *
     * @return the state machine for game flow control
     */
    public static final GameStateMachine createHandler() {
        return new GameStateMachine();
    }

    /**
     * Dispatches a message to the state machine.
     *
     * @param messageId  the message identifier
     * @param payload    the message payload (may be null)
     */
    public static final void dispatch(int messageId, Object payload) {
        // Called on the dispatcher thread; stateMachine is set by the startup thread.
        ThreadRunner.stateMachine.handleMessage(messageId, payload);
    }
}
