package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;

import java.util.List;
import java.util.Map;

public abstract class AbstractSgroupAction extends StandardizerAction {
    protected Changes changes;
    protected AbstractSgroupAction(Map<String, String> params) { super(params); }
    public abstract void setExcludeString(String excludeString);
    public abstract String getExcludeString();
    protected static List<String> parseGroupNames(String names) { throw new UnsupportedOperationException("issue 5"); }
}
