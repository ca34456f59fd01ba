package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;

import java.util.List;

public class StandardizerConfiguration {
    public List<StandardizerAction> getActions() { throw new UnsupportedOperationException("issue 5"); }
    public List<StandardizerAction> getActions(String[] groups) { throw new UnsupportedOperationException("issue 5"); }
    public void removeAction(StandardizerAction action) { throw new UnsupportedOperationException("issue 5"); }
    public StandardizerConfiguration cloneConfiguration() { throw new UnsupportedOperationException("issue 5"); }
}
