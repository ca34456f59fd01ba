package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.configuration.StandardizerConfiguration;

public class StandardizerConfigurationReader {
    public StandardizerConfiguration getConfiguration() { throw new UnsupportedOperationException("issue 5"); }
}
