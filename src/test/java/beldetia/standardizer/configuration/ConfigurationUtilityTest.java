/*
 * Checks group filtering on a configuration parsed from a string in which ".." separates actions,
 * ":" separates parameters, and a group value may list several comma-separated groups.
 */
package beldetia.standardizer.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfigurationUtilityTest {

    @Test
    void filterGroupsKeepsTheGivenGroupsAndActionsWithoutGroup() {
        StandardizerConfiguration config = new StandardizerConfigurationReader(
                "ungroupsgroups:id=a:group=reactant1..ungroupsgroups:id=b:group=reactant2, reactant3..ungroupsgroups:id=c")
                .getConfiguration();
        // A null group array filters nothing, so all three actions stay.
        ConfigurationUtility.filterGroups(config, null);
        assertEquals(3, config.getActions().size());
        // "b" lists reactant3 and "c" has no group, so both stay; "a" goes, and the unmatched name
        // "other" removes nothing.
        ConfigurationUtility.filterGroups(config, new String[]{"reactant3", "other"});
        assertEquals(List.of("b", "c"), config.getActions().stream().map(StandardizerAction::getID).collect(Collectors.toList()));
    }
}
