package beldetia.standardizer;

import beldetia.struc.Molecule;

import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeSupport;
import java.util.Map;

public abstract class StandardizerAction {
    protected PropertyChangeSupport support = new PropertyChangeSupport(this);
    protected StandardizerAction(Map<String, String> params) { throw new UnsupportedOperationException("issue 5"); }
    public Changes standardize(Molecule mol) { throw new UnsupportedOperationException("issue 5"); }
    protected abstract Changes standardize1(Molecule mol);
    public boolean isActive() { throw new UnsupportedOperationException("issue 5"); }
    public boolean isValid() { throw new UnsupportedOperationException("issue 5"); }
    public String getID() { throw new UnsupportedOperationException("issue 5"); }
    public FeatureDescriptor getDescriptor() { throw new UnsupportedOperationException("issue 5"); }
    public void setLicenseEnvironment(String env) { throw new UnsupportedOperationException("issue 5"); }
}
