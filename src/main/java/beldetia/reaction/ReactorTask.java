/*
 * Drives one fixed reactant combination through a chain of result enumerators and hands out its
 * product sets one at a time. Output ends when the chain runs dry or the configured cap is
 * reached. The constructor builds the chain, react pulls one set and post-processes it, and
 * reactAll drains a new task into one immutable result. The counter of returned sets is the only
 * state that changes after construction.
 */
package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Enumerates the product sets of one reactant combination.
 */
class ReactorTask {

    private static final Logger logger = Logger.getLogger(ReactorTask.class.getName());

    private final ReactionPerformer performer;
    private final ReactionResultEnumerator rre;
    private final List<Reactant> reactants;
    private final ReactorConfig config;
    private int returnedProductSets = 0;

    ReactorTask(List<Reactant> reactants, ReactorConfig config) throws ReactionException {
        this.config = config;
        // The stored list is an immutable copy, while the performer and the wrappers receive the
        // caller's list.
        this.reactants = List.copyOf(reactants);

        performer = new ReactionPerformer(reactants, config);
        // Builds a decorator chain: the performer is innermost, ratio handling wraps it when a
        // ratio is set, and fused-reaction handling becomes the outermost layer when that result
        // type is chosen.
        ReactionResultEnumerator rre = performer;

        if (config.getOptions().getRatio().isPresent()) {
            rre = ReactantRatioHandlerEnumerator.create(rre, reactants, config);
        }
        if (config.getOptions().getResultType() == ReactorOptions.ResultType.FUSED_REACTION) {
            rre = new FusedReactionEnumerator(rre, reactants, config);
        }
        this.rre = rre;
    }

    /**
     * Lets the product-set cap apply afresh to further react calls on the same task.
     */
    void resetNumberOfReturnedProductSets() {
        returnedProductSets = 0;
    }

    List<Reactant> getReactants() {
        return reactants;
    }

    AdvancedReactor.ProductSet react() throws ReactionException {
        ReactorOptions options = config.getOptions();
        // The counter rises before the enumerator is asked, so the call that finds no result also
        // counts. With a cap of 2, the third call returns null without touching the enumerator.
        if (returnedProductSets < options.getMaxNumberOfProductSets()) {
            returnedProductSets++;
            List<Molecule> result = rre.react();

            if (result != null) {
                ReactionUtil.clearCachedInfo(result);

                // Mapping and reaction-center marking apply only to REACTION output, not to
                // FUSED_REACTION.
                if (options.getResultType() == ReactorOptions.ResultType.REACTION && options.isMappingResult()) {
                    mapOutputReactions(result);
                }

                if (options.getResultType() == ReactorOptions.ResultType.REACTION && options.isReactionCenterMarkEnabled()) {
                    markReactionCenter(result);
                }
                return new ProductSetImpl(result);
            } else if (options.validateShowUnsuccessfulReactionsOption() && returnedProductSets == 1) {
                List<Molecule> emptyResult = EqualableProductSet.createProductSet(
                        ReactionUtil.unwrap(reactants, false), null, null, ReactorOptions.DuplicateFiltering.NONE)
                        .getResultAsMoleculeList();
                return new ProductSetImpl(emptyResult);
            }
        }

        // Null signals that the chain is exhausted or the cap has been reached.
        return null;
    }

    private void mapOutputReactions(List<Molecule> rxns) {
        for (Molecule mol : rxns) {
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            // Uses the outermost enumerator's map, not the performer's map that getReactionMap
            // returns.
            ReactorUtil.mapReaction(rre.getReactionMap(), rxn.getReactants(), rxn.getProducts(),
                    config.getOptions().getOutputReactionMappingStyle());
        }
    }

    private void markReactionCenter(List<Molecule> rxns) {
        for (Molecule mol : rxns) {
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            ReactorUtil.markReactionCenter(rre.getReactionMap(), rxn);
        }
    }

    Map<MolAtom, AtomIdentifier> getReactionMap() {
        return performer.getReactionMap();
    }

    /**
     * Drains a new task and returns null, not an empty result, when no product set is produced.
     */
    static AdvancedReactor.AdvancedReactorResult reactAll(List<Reactant> reactants, ReactorConfig config) throws ReactionException {
        ReactorTask task = new ReactorTask(reactants, config);
        List<AdvancedReactor.ProductSet> productLists = new ArrayList<>();
        AdvancedReactor.ProductSet products;
        while ((products = task.react()) != null) {
            productLists.add(products);
        }
        return !productLists.isEmpty()
                ? new AdvancedReactorResultImpl(reactants, productLists)
                : null;
    }

    /**
     * Exposes the reactants' original molecules and an immutable copy of the product sets.
     */
    private static final class AdvancedReactorResultImpl implements AdvancedReactor.AdvancedReactorResult {
        private final List<Molecule> originalReactants;
        private final List<AdvancedReactor.ProductSet> products;

        public AdvancedReactorResultImpl(List<Reactant> reactants,
                                         List<AdvancedReactor.ProductSet> products) {
            this.originalReactants = reactants.stream()
                    .map(Reactant::originalMolecule)
                    .collect(Collectors.toUnmodifiableList());
            this.products = List.copyOf(products);
        }

        @Override
        public List<Molecule> reactants() {
            return originalReactants;
        }

        @Override
        public boolean isEmpty() {
            return products.isEmpty();
        }

        @Override
        public Collection<AdvancedReactor.ProductSet> products() {
            return products;
        }
    }

    /**
     * Read-only list view over an immutable copy; RandomAccess tells callers that indexed access
     * is cheap.
     */
    private static final class ProductSetImpl extends AbstractList<Molecule> implements AdvancedReactor.ProductSet, RandomAccess {

        private final List<Molecule> products;

        ProductSetImpl(List<Molecule> products) {
            this.products = List.copyOf(products);
        }

        @Override
        public Molecule get(int index) {
            return products.get(index);
        }

        @Override
        public int size() {
            return products.size();
        }
    }
}
