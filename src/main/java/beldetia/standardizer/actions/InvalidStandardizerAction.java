package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import java.util.Map;

public class InvalidStandardizerAction extends StandardizerAction {
    public InvalidStandardizerAction(Map<String, String> params) { super(params); }
    public String getErrorMessage() { throw new UnsupportedOperationException("issue 5"); }
    @Override
    protected Changes standardize1(Molecule mol) { throw new UnsupportedOperationException("issue 5"); }
}
