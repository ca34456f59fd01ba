package beldetia.reaction;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * A reactant: the molecule passed in, and the prepared copy that the reaction works on.
 */
abstract class Reactant {

    /**
     * Returns the molecule as it was passed in.
     */
    abstract Molecule originalMolecule();

    /**
     * Returns the prepared molecule that the reaction works on.
     */
    abstract Molecule molecule();

    /**
     * A reactant whose molecule is prepared on first use: a copy of the original, standardized
     * for its reactant index.
     */
    static final class OnDemandReactant extends Reactant {

        private final Molecule original;
        private final int index;
        private final ReactorConfig config;
        private Molecule prepared = null;

        private OnDemandReactant(Molecule original, int index, ReactorConfig config) {
            this.original = original;
            this.index = index;
            this.config = config;
        }

        /**
         * Wraps the molecules in reactant order.
         */
        static List<Reactant> wrapAll(List<Molecule> molecules, ReactorConfig config) {
            List<Reactant> reactants = new ArrayList<>();
            for (int i = 0; i < molecules.size(); i++) {
                reactants.add(new OnDemandReactant(molecules.get(i), i, config));
            }
            return reactants;
        }

        @Override
        Molecule originalMolecule() {
            return this.original;
        }

        @Override
        Molecule molecule() {
            if (this.prepared == null) {
                Molecule copy = this.original.clone();
                this.config.standardizeReactant(copy, this.index);
                this.prepared = copy;
            }
            return this.prepared;
        }
    }
}
