package beldetia.standardizer.runner;

/**
 * Runs the actions of a standardizer configuration on a molecule; runners can be cloned.
 */
public interface StandardizerActionRunner extends Cloneable {
}
