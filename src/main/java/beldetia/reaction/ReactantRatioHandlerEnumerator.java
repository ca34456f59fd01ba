package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Applies the reaction again to its own product as the reactant ratio says. The first product of
 * a step takes the place of the reactant with the lowest count in the next step, beside fresh
 * copies of the other reactants, until the reaction has been applied the highest count divided by
 * the lowest times. Each complete path of steps is a result.
 */
final class ReactantRatioHandlerEnumerator implements ReactionResultEnumerator {

    private final List<Reactant> reactants;
    private final ReactorConfig config;
    private final int replacedIndex;
    private final int steps;
    private final Deque<ReactionResultEnumerator> path = new ArrayDeque<>();
    private ReactionResultEnumerator last;

    private ReactantRatioHandlerEnumerator(ReactionResultEnumerator rre, List<Reactant> reactants, ReactorConfig config,
                                           int replacedIndex, int steps) {
        this.reactants = reactants;
        this.config = config;
        this.replacedIndex = replacedIndex;
        this.steps = steps;
        this.path.push(rre);
        this.last = rre;
    }

    /**
     * Wraps the first step's enumerator in one that follows the ratio of the options.
     *
     * @throws ReactionException unless the ratio holds one count of at least 1 per reactant
     */
    static ReactionResultEnumerator create(ReactionResultEnumerator rre, List<Reactant> reactants, ReactorConfig config)
            throws ReactionException {
        List<Integer> ratio = config.getOptions().getRatio().orElseThrow();
        if (ratio.size() != reactants.size() || ratio.stream().anyMatch(count -> count < 1)) {
            throw new ReactionException("The ratio needs one count of at least 1 for each of the "
                    + reactants.size() + " reactants: " + ratio);
        }
        int lowest = Collections.min(ratio);
        return new ReactantRatioHandlerEnumerator(rre, reactants, config, ratio.indexOf(lowest), Collections.max(ratio) / lowest);
    }

    @Override
    public List<Molecule> react() throws ReactionException {
        while (!this.path.isEmpty()) {
            List<Molecule> result = this.path.peek().react();
            if (result == null) {
                this.path.pop();
                continue;
            }
            this.last = this.path.peek();
            if (this.path.size() == this.steps) {
                return result;
            }
            RxnMolecule rxn = RxnMolecule.getReaction(result.get(0));
            List<Molecule> next = new ArrayList<>(ReactionUtil.unwrap(this.reactants, false));
            next.set(this.replacedIndex, rxn != null ? rxn.getProduct(0) : result.get(0));
            this.path.push(new ReactionPerformer(Reactant.OnDemandReactant.wrapAll(next, this.config), this.config));
        }
        return null;
    }

    @Override
    public Map<MolAtom, AtomIdentifier> getReactionMap() {
        return this.last.getReactionMap();
    }
}
