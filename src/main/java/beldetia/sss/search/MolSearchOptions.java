package beldetia.sss.search;

public class MolSearchOptions {
    public MolSearchOptions(int searchType) { throw new UnsupportedOperationException("issue 3"); }
    public int getSearchType() { throw new UnsupportedOperationException("issue 3"); }
    public void setOrderSensitiveSearch(boolean b) { throw new UnsupportedOperationException("issue 3"); }
    public void setDoubleBondStereoMatchingMode(int m) { throw new UnsupportedOperationException("issue 3"); }
    public void setMarkushEnabled(boolean b) { throw new UnsupportedOperationException("issue 3"); }
    public void setUndefinedRAtom(int m) { throw new UnsupportedOperationException("issue 3"); }
    public void setBridgingRAllowed(boolean b) { throw new UnsupportedOperationException("issue 3"); }
    public void setOptions(String options) { throw new UnsupportedOperationException("issue 3"); }
    public void clonecopy(MolSearchOptions other) { throw new UnsupportedOperationException("issue 3"); }
}
