package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;

import java.util.List;

public class ConfigurationUtility {

	@Deprecated
	public static final String FINAL_CLEAN_ID = "FINAL_CLEAN";

    @Deprecated
    public static void setFinalClean(StandardizerConfiguration sc) throws IllegalArgumentException {}

    @Deprecated
    public static void setFinalClean(StandardizerConfiguration sc, int dim) throws IllegalArgumentException {}

    @Deprecated
    public static void setFinalClean(StandardizerConfiguration sc, int dim,
            boolean checkForAromaticityError) throws IllegalArgumentException {}

	/**
	 * Filters out all the actions that do not match any of the given group names. 
	 * 
	 * @param config the configuration
	 * @param groupName the names of the action-groups which certain actions should have.
	 */
	public static void filterGroups(StandardizerConfiguration config, String[] groupName) {
        // Only actions returned for the given group names survive; every other action of the
        // configuration is removed from it.
        List<StandardizerAction> actions = config.getActions(groupName);
        for (StandardizerAction action : config.getActions()) {
            // Membership is decided by List.contains, so it follows the actions' equals.
            if (!actions.contains(action)) {
                config.removeAction(action);
            }
        }
	}

}
