package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fuses all product sets of a reactant set into one reaction: the input reactants to the distinct
 * products. Gives that reaction once, then null; gives null at once when there is no product.
 */
class FusedReactionEnumerator implements ReactionResultEnumerator {

    private final ReactionResultEnumerator rre;
    private final List<Reactant> reactants;
    private boolean done = false;

    FusedReactionEnumerator(ReactionResultEnumerator rre, List<Reactant> reactants, ReactorConfig config) {
        this.rre = rre;
        this.reactants = reactants;
    }

    @Override
    public List<Molecule> react() throws ReactionException {
        if (this.done) {
            return null;
        }
        this.done = true;
        Map<String, Molecule> products = new LinkedHashMap<>();
        for (List<Molecule> set = this.rre.react(); set != null; set = this.rre.react()) {
            set.forEach(product -> products.putIfAbsent(product.toFormat("smiles"), product));
        }
        return products.isEmpty() ? null : EqualableProductSet.createProductSet(ReactionUtil.unwrap(this.reactants, false),
                new ArrayList<>(products.values()), ReactorOptions.ResultType.REACTION,
                ReactorOptions.DuplicateFiltering.NONE).getResultAsMoleculeList();
    }

    @Override
    public Map<MolAtom, AtomIdentifier> getReactionMap() {
        return this.rre.getReactionMap();
    }
}
