package beldetia.standardizer;

import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.standardizer.runner.BasicStandardizerRunner;
import beldetia.struc.Molecule;

/**
 * Standardizes molecules by an action string such as {@code ungroupsgroups:onlyexpanded=true}:
 * actions separated by {@code ..}, each its token followed by {@code :key=value} parameters.
 */
public class Standardizer {

    private final BasicStandardizerRunner runner;

    /**
     * Creates a standardizer from an action string.
     *
     * @param configuration the action string
     */
    public Standardizer(String configuration) {
        this.runner = new BasicStandardizerRunner(new StandardizerConfigurationReader(configuration));
    }

    /**
     * Creates a copy with its own configuration, active groups included.
     *
     * @param other the standardizer to copy
     */
    public Standardizer(Standardizer other) {
        try {
            this.runner = other.runner.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the licence environment of the actions.
     *
     * @param env licence environment
     */
    public void setLicenseEnvironment(String env) {
        this.runner.setLicenseEnvironment(env);
    }

    /**
     * Selects the actions to run: those of the given groups and those with no group; null selects
     * every action.
     *
     * @param groups the group names, or null
     */
    public void setActiveGroups(String[] groups) {
        this.runner.setTargetGroups(groups);
    }

    /**
     * Standardizes the molecule in place with the actions of the active groups.
     *
     * @param mol the molecule
     * @throws IllegalArgumentException if the configuration has an invalid action
     */
    public void standardize(Molecule mol) {
        this.runner.setMolecule(mol);
        this.runner.standardizeAndWait();
    }
}
