package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.actions.UngroupSgroupsAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads a configuration from an action string: actions separated by {@code ..}; an action is its
 * token followed by {@code :key=value} parameters. An action that cannot be read becomes an
 * {@link InvalidStandardizerAction}.
 */
public class StandardizerConfigurationReader {

    private static final Map<String, Function<Map<String, String>, StandardizerAction>> ACTIONS = Map.of(
            UngroupSgroupsAction.class.getAnnotation(StandardizerActionInfo.class).actionStringToken(),
            UngroupSgroupsAction::new);

    private final String actionString;

    /**
     * Creates a reader of an action string.
     *
     * @param actionString the action string
     */
    public StandardizerConfigurationReader(String actionString) {
        this.actionString = actionString;
    }

    /**
     * Reads the configuration; each call builds new actions.
     *
     * @return the configuration
     */
    public StandardizerConfiguration getConfiguration() {
        List<StandardizerAction> actions = new ArrayList<>();
        for (String action : this.actionString.split("\\.\\.")) {
            if (!action.isBlank()) {
                actions.add(readAction(action.trim()));
            }
        }
        return new StandardizerConfiguration(actions);
    }

    private static StandardizerAction readAction(String action) {
        String[] parts = action.split(":");
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq <= 0) {
                return new InvalidStandardizerAction(null, "Invalid parameter '" + parts[i] + "' in action: " + action);
            }
            params.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
        }
        Function<Map<String, String>, StandardizerAction> factory = ACTIONS.get(parts[0].trim());
        return factory != null ? factory.apply(params)
                : new InvalidStandardizerAction(params, "Unknown standardizer action: " + parts[0].trim());
    }
}
