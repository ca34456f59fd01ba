package beldetia.standardizer.runner;

public interface StandardizerActionRunner extends Cloneable {
}
