package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * Stands in a configuration for an action that could not be read, and holds the reason.
 */
public class InvalidStandardizerAction extends StandardizerAction {

    private final String errorMessage;

    /**
     * Creates the stand-in.
     *
     * @param params       the parameters that were read, or null
     * @param errorMessage why the action could not be read
     */
    public InvalidStandardizerAction(Map<String, String> params, String errorMessage) {
        super(params);
        this.errorMessage = errorMessage;
    }

    /**
     * Returns why the action could not be read.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns false: the action could not be read.
     *
     * @return false
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Cannot run.
     *
     * @throws IllegalArgumentException always, with the error message
     */
    @Override
    protected Changes standardize1(Molecule mol) {
        throw new IllegalArgumentException(errorMessage);
    }
}
