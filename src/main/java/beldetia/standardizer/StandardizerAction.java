package beldetia.standardizer;

import beldetia.struc.Molecule;

import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One step of a standardizer configuration. An action is built from the parameters of its part of
 * the action string; every action reads {@code id} and {@code group} (comma-separated group names;
 * an action with no group belongs to every group), and the fields marked {@link Persistent} of the
 * action class are read under their lower-case alias.
 */
public abstract class StandardizerAction implements Cloneable {

    private static final String ID_KEY = "id";
    private static final String GROUP_KEY = "group";

    /**
     * Notifies listeners of changes of the action's settings.
     */
    protected PropertyChangeSupport support = new PropertyChangeSupport(this);

    private final String id;
    private final Set<String> groups;
    private final boolean valid;

    /**
     * Creates the action from its parameters.
     *
     * @param params the parameters by lower-case key, or null for none
     */
    protected StandardizerAction(Map<String, String> params) {
        Map<String, String> p = params != null ? params : Map.of();
        this.id = p.get(ID_KEY);
        List<String> groupNames = parseGroupNames(p.get(GROUP_KEY));
        this.groups = groupNames == null ? Set.of() : Set.copyOf(groupNames);
        this.valid = getParameterKeys().containsAll(p.keySet());
    }

    /**
     * Splits comma-separated group names.
     *
     * @param names the names, or null
     * @return the trimmed, non-empty names, or null if there are none
     */
    protected static List<String> parseGroupNames(String names) {
        if (names == null) {
            return null;
        }
        List<String> list = Arrays.stream(names.split(","))
                .map(String::trim).filter(name -> !name.isEmpty()).collect(Collectors.toList());
        return list.isEmpty() ? null : list;
    }

    /**
     * The keys this action reads: id, group and the lower-case aliases of its persistent fields.
     */
    private Set<String> getParameterKeys() {
        Set<String> keys = new HashSet<>(Set.of(ID_KEY, GROUP_KEY));
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Persistent persistent = field.getAnnotation(Persistent.class);
                if (persistent != null) {
                    keys.add(persistent.alias().toLowerCase(Locale.ROOT));
                }
            }
        }
        return keys;
    }

    /**
     * Standardizes the molecule in place.
     *
     * @param mol the molecule
     * @return the changes made, or null if the action reports none
     */
    public Changes standardize(Molecule mol) {
        return standardize1(mol);
    }

    /**
     * Does the work of {@link #standardize(Molecule)}.
     *
     * @param mol the molecule
     * @return the changes made, or null if the action reports none
     */
    protected abstract Changes standardize1(Molecule mol);

    /**
     * Returns true if the action is to run; the action string cannot switch an action off, so every
     * action is active.
     *
     * @return true
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Returns false if the action was given a parameter it does not read.
     *
     * @return true if every parameter is known to the action
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Returns the {@code id} parameter.
     *
     * @return the ID, or null if none was given
     */
    public String getID() {
        return id;
    }

    /**
     * Returns the names of the groups given by the {@code group} parameter.
     *
     * @return the group names; empty if the action belongs to every group
     */
    public Set<String> getGroups() {
        return groups;
    }

    /**
     * Returns the descriptor of the action, named by its {@link StandardizerActionInfo}, or by its
     * class name when it has none.
     *
     * @return the descriptor
     */
    public FeatureDescriptor getDescriptor() {
        StandardizerActionInfo info = getClass().getAnnotation(StandardizerActionInfo.class);
        FeatureDescriptor descriptor = new FeatureDescriptor();
        descriptor.setName(info != null ? info.name() : getClass().getSimpleName());
        return descriptor;
    }

    /**
     * Sets the licence environment. The standardizer checks no licence, so it is not used.
     *
     * @param env licence environment
     */
    public void setLicenseEnvironment(String env) {
        // no licence check in the standardizer
    }

    /**
     * Returns a copy with the same settings and no listeners.
     *
     * @return the copy
     */
    @Override
    public StandardizerAction clone() {
        try {
            StandardizerAction copy = (StandardizerAction) super.clone();
            copy.support = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
