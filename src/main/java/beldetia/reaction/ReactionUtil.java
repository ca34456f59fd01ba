package beldetia.reaction;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Helpers of the reactor for molecule lists and arrays.
 */
final class ReactionUtil {

    private ReactionUtil() {
    }

    /**
     * Writes each molecule in the first of the formats that can write it, for logging.
     */
    static String toFormat(List<Molecule> mols, String... formats) {
        List<String> texts = new ArrayList<>();
        for (Molecule mol : mols) {
            String text = null;
            for (int i = 0; i < formats.length && text == null; i++) {
                try {
                    text = mol.toFormat(formats[i]);
                } catch (IllegalArgumentException e) {
                    // the next format is tried
                }
            }
            texts.add(text);
        }
        return texts.toString();
    }

    /**
     * Clears the reaction-centre marks that the result molecules carry over from their inputs.
     */
    static void clearCachedInfo(List<Molecule> mols) {
        for (Molecule mol : mols) {
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            if (rxn != null) {
                clearCachedInfo(Arrays.asList(rxn.getReactants()));
                clearCachedInfo(Arrays.asList(rxn.getProducts()));
            }
            for (int i = 0; i < mol.getBondCount(); i++) {
                mol.getBond(i).setReactionCenter(false);
            }
        }
    }

    /**
     * Returns the molecules of the reactants: the prepared ones the reaction works on, or the
     * originals.
     */
    static List<Molecule> unwrap(List<Reactant> reactants, boolean prepared) {
        return reactants.stream()
                .map(reactant -> prepared ? reactant.molecule() : reactant.originalMolecule())
                .collect(Collectors.toList());
    }

    static List<Integer> asListOrNull(int[] values) {
        return values != null ? Arrays.stream(values).boxed().collect(Collectors.toList()) : null;
    }

    static <T> List<T> asListOrNull(T[] values) {
        return values != null ? Arrays.asList(values) : null;
    }
}
