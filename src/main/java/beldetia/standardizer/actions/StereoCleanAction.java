package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * Cleans the stereo information of a molecule. The molecule model holds no stereo, so there is
 * nothing to clean; the runner never counts this action as applied.
 */
public class StereoCleanAction extends StandardizerAction {

    /**
     * Creates the action from its parameters.
     *
     * @param params the parameters by lower-case key, or null for none
     */
    public StereoCleanAction(Map<String, String> params) {
        super(params);
    }

    /**
     * Leaves the molecule as it is.
     *
     * @return an empty record of changes
     */
    @Override
    protected Changes standardize1(Molecule mol) {
        return new Changes(mol);
    }
}
