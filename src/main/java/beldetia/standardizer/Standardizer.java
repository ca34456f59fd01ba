package beldetia.standardizer;

import beldetia.struc.Molecule;

public class Standardizer {
    public Standardizer(String configuration) { throw new UnsupportedOperationException("issue 5"); }
    public Standardizer(Standardizer other) { throw new UnsupportedOperationException("issue 5"); }
    public void setLicenseEnvironment(String env) { throw new UnsupportedOperationException("issue 5"); }
    public void setActiveGroups(String[] groups) { throw new UnsupportedOperationException("issue 5"); }
    public void standardize(Molecule mol) { throw new UnsupportedOperationException("issue 5"); }
}
