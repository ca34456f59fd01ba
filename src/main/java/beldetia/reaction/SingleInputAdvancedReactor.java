/*
 * Runs the whole reaction for one fixed list of reactants in the constructor, then serves the
 * single result once through the iterator-like interface.
 */
package beldetia.reaction;

import beldetia.reaction.util.SizeEstimate;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.OptionalDouble;
import java.util.concurrent.TimeUnit;

class SingleInputAdvancedReactor implements AdvancedReactor {

    private AdvancedReactorResult result;

    SingleInputAdvancedReactor(List<Molecule> originalReactants, ReactorConfig config) throws ReactionException {
        // Checks for a null list, null entries (reporting the first null's index) and the reactant
        // count before any work starts.
        if (originalReactants == null) {
            throw new ReactionException("Reactants are not set");
        }
        for (int i = 0; i < originalReactants.size(); i++) {
            if (originalReactants.get(i) == null) {
                throw new ReactionException("Reactant is null. Index=" + i);
            }
        }
        if (originalReactants.size() != config.getReactantCount()) {
            throw new ReactionException("Wrong number of reactants. Expected=" + config.getReactantCount()
                    + ", actual=" + originalReactants.size());
        }

        // The result stays null when no product set was produced, which makes hasNext false from
        // the start.
        result = ReactorTask.reactAll(Reactant.OnDemandReactant.wrapAll(originalReactants, config), config);
    }

    /**
     * Nothing to start, because the work finished in the constructor; for the same reason
     * shutdownNow and awaitTermination do nothing.
     */
    @Override
    public void start() {
    }

    @Override
    public boolean hasNext() {
        return result != null;
    }

    @Override
    public AdvancedReactorResult next() {
        // Hands out the result once and clears it, so hasNext turns false and later calls return
        // null.
        AdvancedReactorResult r = result;
        result = null;
        return r;
    }

    @Override
    public OptionalDouble progress() {
        return OptionalDouble.of(1.0);
    }

    @Override
    public SizeEstimate size() {
        return SizeEstimate.exact(1L);
    }

    @Override
    public void shutdownNow() {
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return true;
    }
}
