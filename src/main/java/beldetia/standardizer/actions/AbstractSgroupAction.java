package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;

import java.util.Map;

/**
 * An action on the S-groups of a molecule; the {@code exclude} parameter names, comma-separated,
 * the subscripts of the groups it leaves alone.
 */
public abstract class AbstractSgroupAction extends StandardizerAction {

    private static final String EXCLUDE_KEY = "exclude";

    /**
     * The changes of the current run.
     */
    protected Changes changes;

    /**
     * Creates the action from its parameters and passes {@code exclude} to
     * {@link #setExcludeString(String)}.
     *
     * @param params the parameters by lower-case key, or null for none
     */
    protected AbstractSgroupAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            setExcludeString(params.get(EXCLUDE_KEY));
        }
    }

    /**
     * Sets the comma-separated subscripts of the groups to leave alone.
     *
     * @param excludeString the subscripts, or null for none
     */
    public abstract void setExcludeString(String excludeString);

    /**
     * Returns the comma-separated subscripts of the groups to leave alone.
     *
     * @return the subscripts, or null
     */
    public abstract String getExcludeString();
}
