package beldetia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits configuration strings.
 */
public final class ConfigTools {

    private ConfigTools() {
    }

    /**
     * Splits a string into items separated by white space. A double-quoted item may hold white
     * space; its quotes are removed.
     *
     * @param str the string
     * @return the items
     */
    public static String[] getItems(String str) {
        List<String> items = new ArrayList<>();
        StringBuilder item = null;
        boolean quoted = false;
        for (char c : str.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                item = item != null ? item : new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (item != null) {
                    items.add(item.toString());
                    item = null;
                }
            } else {
                item = item != null ? item.append(c) : new StringBuilder().append(c);
            }
        }
        if (item != null) {
            items.add(item.toString());
        }
        return items.toArray(new String[0]);
    }
}
