package beldetia.reaction;

import beldetia.reaction.util.SizeEstimate;
import beldetia.struc.Molecule;

import java.util.Collection;
import java.util.List;
import java.util.OptionalDouble;
import java.util.concurrent.TimeUnit;

/**
 * Reacts reactant sets and hands out one result per reactant set: the reactants with all their
 * product sets.
 */
public interface AdvancedReactor {

    /**
     * The molecules of one product set.
     */
    interface ProductSet extends List<Molecule> {
    }

    /**
     * The result of one reactant set.
     */
    interface AdvancedReactorResult {

        /**
         * Returns the reactants as they were passed in.
         *
         * @return the reactants
         */
        List<Molecule> reactants();

        /**
         * Returns true if there is no product set.
         *
         * @return true if empty
         */
        boolean isEmpty();

        /**
         * Returns the product sets.
         *
         * @return the product sets
         */
        Collection<ProductSet> products();
    }

    /**
     * Creates an advanced reactor for one reactant set, with a copy of the reaction and options of
     * a reactor.
     *
     * @param reactor   the reactor
     * @param reactants the reactants
     * @return the advanced reactor
     * @throws ReactionException if the reactants are null, hold null or are of the wrong number
     */
    static AdvancedReactor create(Reactor reactor, List<Molecule> reactants) throws ReactionException {
        return new SingleInputAdvancedReactor(reactants, reactor.config().threadsafeClone());
    }

    /**
     * Starts the reactor.
     */
    void start();

    /**
     * Returns true if another result is available.
     *
     * @return true if another result is available
     */
    boolean hasNext();

    /**
     * Returns the next result.
     *
     * @return the next result, or null when there is none
     */
    AdvancedReactorResult next();

    /**
     * Returns the progress between 0 and 1, when known.
     *
     * @return the progress
     */
    OptionalDouble progress();

    /**
     * Returns the estimated number of results.
     *
     * @return the size estimate
     */
    SizeEstimate size();

    /**
     * Stops the reactor.
     */
    void shutdownNow();

    /**
     * Waits until the reactor has stopped.
     *
     * @param timeout the longest time to wait
     * @param unit    the unit of the timeout
     * @return true if the reactor has stopped
     * @throws InterruptedException if the wait is interrupted
     */
    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;
}
