/*
 * Checks the output choices of a ReactorTask built on the amidation template from ReactorTest:
 * reaction output with its atom-mapping styles and reaction-centre marks, fused reactions,
 * reactant ratios, unsuccessful reactions, and the SingleInputAdvancedReactor. The helpers from
 * ReactorTest build each configuration, task and list of result SMILES, so each test only sets the
 * options it is about.
 */
package beldetia.reaction;

import static beldetia.reaction.ReactorTest.AMIDATION;
import static beldetia.reaction.ReactorTest.config;
import static beldetia.reaction.ReactorTest.mol;
import static beldetia.reaction.ReactorTest.results;
import static beldetia.reaction.ReactorTest.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reaction and fused output, mapping, reaction centre, ratio and the advanced reactor, behind the
 * licence check.
 */
class ReactionOutputTest {

    /**
     * Builds a fresh amidation configuration on each call, so one test's option changes never
     * reach another.
     */
    static ReactorConfig reactionOutput(ReactorOptions.OutputReactionMappingStyle style) throws Exception {
        ReactorConfig config = config(AMIDATION);
        config.getOptions().setResultType(ReactorOptions.ResultType.REACTION);
        config.getOptions().setOutputReactionMappingStyle(style);
        return config;
    }

    @Test
    void reactionOutputGivesTheReactantsToTheProducts() throws Exception {
        ReactorConfig config = reactionOutput(ReactorOptions.OutputReactionMappingStyle.NONE);
        config.getOptions().setReactionCenterMarkEnabled(true);
        Molecule acid = mol("CC(O)=O");
        ReactorTask task = task(config, acid, mol("NCc1ccccc1"));
        RxnMolecule rxn = RxnMolecule.getReaction(task.react().get(0));
        assertEquals("c1ccc(cc1)CN.CC(O)=O>>CC(NCc1ccccc1)=O", rxn.toFormat("smiles"));
        // The reaction holds a copy of the acid, not the object passed in, and the task gives one
        // result before react returns null.
        assertTrue(rxn.getReactant(0) != acid);
        assertNull(task.react());

        List<String> marked = new ArrayList<>();
        for (Molecule mol : List.of(rxn.getReactant(0), rxn.getProduct(0))) {
            for (int i = 0; i < mol.getBondCount(); i++) {
                MolBond bond = mol.getBond(i);
                if (bond.isReactionCenter()) {
                    marked.add(bond.getAtom1().getAtno() + "-" + bond.getAtom2().getAtno());
                }
            }
        }
        // Only the acid's broken C–O bond (atomic numbers 6 and 8) and the product's new C–N bond
        // (6 and 7) carry the mark, in this order because reactant 0 is scanned before product 0.
        assertEquals(List.of("6-8", "6-7"), marked);
    }

    @Test
    void mappingStylesNumberTheirAtoms() throws Exception {
        // CHANGING numbers only the carbonyl carbon and the nitrogen, MATCHING adds the carbonyl
        // oxygen, COMPLETE numbers every heavy atom kept in the product; the leaving hydroxyl
        // oxygen stays unnumbered in all three.
        assertEquals(List.of(List.of("c1ccc(cc1)C[NH2:2].C[C:1](O)=O>>C[C:1]([NH:2]Cc1ccccc1)=O")),
                results(reactionOutput(ReactorOptions.OutputReactionMappingStyle.CHANGING), "CC(O)=O", "NCc1ccccc1"));
        assertEquals(List.of(List.of("C[C:1](O)=[O:2].C[NH2:3]>>C[C:1]([NH:3]C)=[O:2]")),
                results(reactionOutput(ReactorOptions.OutputReactionMappingStyle.MATCHING), "CC(O)=O", "CN"));
        assertEquals(List.of(List.of("[CH3:1][C:2](O)=[O:3].[CH3:4][NH2:5]>>[CH3:1][C:2]([NH:5][CH3:4])=[O:3]")),
                results(reactionOutput(ReactorOptions.OutputReactionMappingStyle.COMPLETE), "CC(O)=O", "CN"));
    }

    @Test
    void fusedOutputJoinsTheDistinctProducts() throws Exception {
        // Both acid groups react, and the two different products are joined after the arrow of a
        // single reaction.
        ReactorConfig config = config(AMIDATION);
        config.getOptions().setResultType(ReactorOptions.ResultType.FUSED_REACTION);
        assertEquals(List.of(List.of("CC(CC(O)=O)C(O)=O.CN>>CC(CC(O)=O)C(NC)=O.CC(CC(NC)=O)C(O)=O")),
                results(config, "OC(=O)CC(C)C(O)=O", "CN"));
    }

    @Test
    void ratioReactsTheProductAgain() throws Exception {
        ReactorConfig config = config(AMIDATION);
        // Ratio 1:2 uses the amine twice, so both acid groups become amides in one result; a ratio
        // with one entry for two reactants, or with a zero, throws.
        config.getOptions().setRatio(new int[]{1, 2});
        assertEquals(List.of(List.of("CNC(CC(NC)=O)=O")), results(config, "OC(=O)CC(O)=O", "CN"));
        config.getOptions().setRatio(new int[]{1});
        assertThrows(ReactionException.class, () -> results(config, "OC(=O)CC(O)=O", "CN"));
        config.getOptions().setRatio(new int[]{0, 1});
        assertThrows(ReactionException.class, () -> results(config, "OC(=O)CC(O)=O", "CN"));
    }

    @Test
    void unsuccessfulReactionsShowOnlyAsReactions() throws Exception {
        ReactorConfig config = reactionOutput(ReactorOptions.OutputReactionMappingStyle.NONE);
        config.getOptions().setShowUnsuccessfulReactions(true);
        // Ethane does not match the amine side, so only the reaction form shows the attempt, with
        // nothing after the arrow; as products it gives no result.
        assertEquals(List.of(List.of("CC(O)=O.CC>>")), results(config, "CC(O)=O", "CC"));
        config.getOptions().setResultType(ReactorOptions.ResultType.PRODUCT);
        assertEquals(List.of(), results(config, "CC(O)=O", "CC"));
    }

    @Test
    void advancedReactorGivesOneResultPerReactantSet() throws Exception {
        ReactorConfig config = config(AMIDATION);
        List<Molecule> reactants = List.of(mol("CC(O)=O"), mol("NCc1ccccc1"));
        AdvancedReactor reactor = new SingleInputAdvancedReactor(reactants, config);
        assertTrue(reactor.hasNext());
        AdvancedReactor.AdvancedReactorResult result = reactor.next();
        // The given list forms one reactant set, so the reactor yields one result holding those
        // reactants and then has no more.
        assertEquals(reactants, result.reactants());
        assertEquals("CC(NCc1ccccc1)=O", result.products().iterator().next().get(0).toFormat("smiles"));
        assertFalse(reactor.hasNext());

        // A null list, a null member, and one reactant for a two-reactant template all throw.
        assertThrows(ReactionException.class, () -> new SingleInputAdvancedReactor(null, config));
        assertThrows(ReactionException.class, () -> new SingleInputAdvancedReactor(Arrays.asList(mol("C"), null), config));
        assertThrows(ReactionException.class, () -> new SingleInputAdvancedReactor(List.of(mol("C")), config));
    }
}
