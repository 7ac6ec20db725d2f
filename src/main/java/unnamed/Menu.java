/*
 * Builds each numbered menu from the handler's runtime rows followed by its row of screens, whose
 * entries are item ids into items or ranges of plain text lines. A row's action is either a
 * message enqueued for the dispatcher, NONE for a text line, or OPEN minus a menu number, which
 * opens that menu directly. attach and init must run before create and paint, since they set the
 * handler and the row sizes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list menu: rows of a label and an action, one of them selected.
 */
public final class Menu extends Screen {

    /** String ids of the left and right soft keys' labels. */
    public static int firstLabel;
    public static int secondLabel;

    /** Actions that are not messages: a line of text, and opening menu m as OPEN - m. */
    private static final int NONE = -1;
    /**
     * The About item stores OPEN - 5, which is -7; run turns it back into -2 - (-7), menu 5.
     */
    private static final int OPEN = -2;

    /**
     * Label string and action of items 0 to 6: New game, Continue, Play, Help, About, Exit, Quit game.
     */
    private static final short[] items = {136,14, 137,17, 140,13, 141,22, 146,OPEN - 5, 147,9, 148,12};

    /**
     * Entries of menus 0 to 6, after those of addMenuItems: item ids, or ~first,last for the text
     * lines of strings first to last.
     */
    private static final short[][] screens = {
            {3,4,5}, {3,4,5}, {1,0}, {}, {~4,32, ~77,77, ~53,54}, {}, {1,6}};

    /** The help menu's 32 lines are the most rows a menu has. */
    private static final int MAX_ROWS = 32;

    private static GameStateMachine handler;
    private static int rowHeight;
    private static int visibleRows;

    /** The menu's number, 0 to 6. */
    private final int number;
    /**
     * labels, actions and count describe rows 0 to count-1; add does not check MAX_ROWS, so more
     * rows throw ArrayIndexOutOfBoundsException.
     */
    final String[] labels = new String[MAX_ROWS];
    private final int[] actions = new int[MAX_ROWS];
    int count = 0;
    int selected = 0;
    /**
     * Receives the clip that paint restores after each row.
     */
    private final int[] oldClip = new int[4];

    private Menu(int number) {
        this.number = number;
    }

    /**
     * @param stateMachine the handler that adds the runtime items of each menu
     */
    public static final void attach(GameStateMachine stateMachine) {
        handler = stateMachine;
    }

    /** Works out the row height and the rows that fit on the screen. */
    public static final void init() {
        // The 4 pixels leave a margin of 2 above and below the text; with a 16-pixel font and a
        // 320-pixel screen a row is 20 high and 16 rows fit.
        rowHeight = Font.getDefaultFont().getHeight() + 4;
        visibleRows = screenHeight / rowHeight;
    }

    /**
     * @param n the menu's number
     * @return menu n with its items and soft keys
     */
    public static final Menu create(int n) {
        Menu menu = new Menu(n);
        // The handler adds its rows first, so they come above the table's entries.
        handler.addMenuItems(menu, n);

        short[] entries = screens[n];
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] >= 0) {
                menu.addItem(entries[i]);
                continue;
            }
            // A negative entry is ~first, and the ++i takes the next entry as last; the help entry
            // ~4,32 gives strings 4 to 32, which is 29 lines.
            for (int s = ~entries[i], last = entries[++i]; s <= last; s++) {
                menu.add(Resources.string(s), NONE);
            }
        }

        menu.setMenuLine(Resources.string(firstLabel), 0);
        menu.setMenuLine(Resources.string(secondLabel), 1);
        return menu;
    }

    /**
     * Appends an item of the item table.
     *
     * @param id the item id
     */
    public final void addItem(int id) {
        // Item id n's label and action sit at items[2n] and items[2n+1]; id 3 gives string 141 and
        // message 22.
        add(Resources.string(items[id * 2]), items[id * 2 + 1]);
    }

    /**
     * @param row the row to select
     */
    public final void setDefault(int row) {
        selected = row;
    }

    /**
     * Sets a row's label, adding a line with no action where there is no such row.
     *
     * @param row   the row
     * @param label the label
     */
    public final void setItem(int row, String label) {
        if (row < count) {
            labels[row] = label;
        } else {
            // The line goes at count, not at row: with two rows, setItem(5, x) adds row 2.
            add(label, NONE);
        }
    }

    private void add(String label, int action) {
        labels[count] = label;
        actions[count] = action;
        count++;
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        // The canvas has shifted by -scrollOffset, so filling from scrollOffset covers the part on
        // screen.
        g.fillRect(0, scrollOffset, screenWidth, screenHeight);

        for (int i = 0; i < count; i++) {
            int y = i * rowHeight;
            if (ThreadRunner.clipToRegion(g, 0, y, screenWidth, rowHeight, oldClip)) {
                g.setColor(i == selected ? 0x000000 : 0xFFFFFF);
                g.fillRect(0, y, screenWidth, rowHeight);
                g.setColor(i == selected ? 0xFFFFFF : 0x000000);
                g.drawString(labels[i], 2, y + 2, Graphics.TOP | Graphics.LEFT);
            }
            // The clip is restored after every row, drawn or not.
            g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    public final void keyPressed(int gameAction) {
        if (gameAction == Canvas.UP && selected > 0) {
            selected--;
        } else if (gameAction == Canvas.DOWN && selected < count - 1) {
            selected++;
        } else if (gameAction == Canvas.FIRE) {
            run();
            return;
        }

        // Scroll the selected row into view.
        if (selected * rowHeight < scrollOffset) {
            scrollOffset = selected * rowHeight;
        } else if ((selected + 1) * rowHeight > scrollOffset + visibleRows * rowHeight) {
            scrollOffset = (selected + 1 - visibleRows) * rowHeight;
        }
        // The canvas translates by its own field, so the menu's offset must be copied there to
        // take effect.
        ThreadRunner.canvas.scrollOffset = scrollOffset;
    }

    public final void softKeyPressed(int slot) {
        if (slot == 0) {
            run();
        } else {
            // Back leaves the program from the main menus, and returns to the main menu elsewhere.
            ThreadRunner.enqueue(number <= 1 ? 9 : 19, this);
        }
    }

    /** Runs the selected row's action. */
    private void run() {
        int action = actions[selected];
        if (action >= 0) {
            ThreadRunner.enqueue(action, this);
        } else if (action < NONE) {
            // The menu is built at once and handed to ThreadRunner rather than sent as a message;
            // a NONE row matches neither branch and does nothing.
            ThreadRunner.setNextScreen(create(OPEN - action));
        }
    }
}
