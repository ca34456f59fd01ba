package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import java.util.Map;

public class StereoCleanAction extends StandardizerAction {
    public StereoCleanAction(Map<String, String> params) { super(params); }
    @Override
    protected Changes standardize1(Molecule mol) { throw new UnsupportedOperationException("issue 5"); }
}
