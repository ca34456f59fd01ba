package beldetia.marvin.io;

import java.util.Map;

/**
 * Converts molecule property values.
 */
public final class MPropHandler {

    private MPropHandler() {
    }

    /**
     * Returns a property value as a string.
     *
     * @param properties the properties of a molecule
     * @param name       the property name
     * @return the value as a string, or null if the property is not set
     */
    public static String convertToString(Map<String, Object> properties, String name) {
        Object value = properties.get(name);
        return value != null ? value.toString() : null;
    }
}
