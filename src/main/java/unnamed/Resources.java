/*
 * Loads texts on demand into one string table shared by the whole program: select picks a text set
 * and empties the table, mapKey reads lines of that set's file into it, clearKeys drops them
 * again, and string and text look them up. Images live in a second table that enable and disable
 * fill and empty. load must run first, since every other method uses the tables it creates.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

/**
 * The game's texts and images: strings are read from /text&lt;set&gt;.txt into a resident table,
 * images from /&lt;id&gt;.png.
 */
public final class Resources {

    /** Resident strings by id; null where a string is not mapped. */
    public static String[] strings;

    /** Loaded images by id; null where an image is not enabled. */
    public static Image[] images;

    /** The selected text set. */
    private static int textSet = 0;

    /** Prevent instantiation. */
    private Resources() {
    }

    /** Creates the string and image tables. */
    public static final void load() {
        // The sizes 255 and 22 bound the string and image ids that every caller may use.
        strings = new String[255];
        images = new Image[22];
    }

    /**
     * Picks the text set and drops the resident strings.
     *
     * @param set the text set
     */
    public static final void select(int set) {
        textSet = set;
        strings = new String[255];
    }

    /**
     * Makes strings from..to resident, both inclusive; ids past the end of the file stay unmapped.
     *
     * @param from first string id
     * @param to   last string id
     */
    public static final void mapKey(int from, int to) {
        try {
            // Line n of the file, split at '\n', is string n.
            InputStreamReader in = new InputStreamReader(
                    Resources.class.getResourceAsStream("/text" + textSet + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int n = 0;
            int c;
            // The file is read from its start on every call, and reading stops once line to is
            // stored, so later lines are never read.
            while (n <= to && (c = in.read()) != -1) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (n >= from) {
                    // A line is stored only when its '\n' arrives, so a last line with no newline
                    // stays unmapped; a '\r' before it stays part of the string.
                    strings[n] = line.toString();
                }
                line.setLength(0);
                n++;
            }
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Drops strings from..to, both inclusive.
     *
     * @param from first string id
     * @param to   last string id
     */
    public static final void clearKeys(int from, int to) {
        for (int i = from; i <= to; i++) {
            strings[i] = null;
        }
    }

    /**
     * @param id the string id
     * @return the resident string, or null when it is not mapped
     */
    public static final String string(int id) {
        return strings[id];
    }

    /**
     * @param id   the string id
     * @param args the values for {0}, {1} and so on
     * @return the resident string with each {n} replaced by args[n]
     */
    public static final String text(int id, String[] args) {
        String s = strings[id];
        for (int i = 0; i < args.length; i++) {
            String key = "{" + i + "}";
            int p;
            // Every occurrence is replaced: with "{0} of {1}" and args "3", "5" the result is "3
            // of 5".
            while ((p = s.indexOf(key)) >= 0) {
                s = s.substring(0, p) + args[i] + s.substring(p + key.length());
            }
        }
        return s;
    }

    /**
     * Loads image id from /&lt;id&gt;.png.
     *
     * @param id the image id
     */
    public static final void enable(int id) {
        try {
            // When the image cannot be read, the slot keeps what it held.
            images[id] = Image.createImage("/" + id + ".png");
        } catch (IOException ignored) {
        }
    }

    /**
     * Drops image id.
     *
     * @param id the image id
     */
    public static final void disable(int id) {
        images[id] = null;
    }
}
