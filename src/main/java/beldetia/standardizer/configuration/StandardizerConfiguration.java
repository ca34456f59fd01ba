package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The ordered actions of a standardizer.
 */
public class StandardizerConfiguration {

    private final List<StandardizerAction> actions;

    /**
     * Creates a configuration of the given actions.
     *
     * @param actions the actions, in the order they run
     */
    public StandardizerConfiguration(List<StandardizerAction> actions) {
        this.actions = new ArrayList<>(actions);
    }

    /**
     * Returns every action.
     *
     * @return a copy of the action list
     */
    public List<StandardizerAction> getActions() {
        return new ArrayList<>(this.actions);
    }

    /**
     * Returns the actions of the given groups and the actions with no group.
     *
     * @param groups the group names, or null for every action
     * @return a new list of the actions, in order
     */
    public List<StandardizerAction> getActions(String[] groups) {
        if (groups == null) {
            return getActions();
        }
        List<String> names = Arrays.asList(groups);
        return this.actions.stream()
                .filter(action -> action.getGroups().isEmpty() || names.stream().anyMatch(action.getGroups()::contains))
                .collect(Collectors.toList());
    }

    /**
     * Removes an action.
     *
     * @param action the action
     */
    public void removeAction(StandardizerAction action) {
        this.actions.remove(action);
    }

    /**
     * Returns a copy with copies of the actions.
     *
     * @return the copy
     */
    public StandardizerConfiguration cloneConfiguration() {
        return new StandardizerConfiguration(
                this.actions.stream().map(StandardizerAction::clone).collect(Collectors.toList()));
    }
}
