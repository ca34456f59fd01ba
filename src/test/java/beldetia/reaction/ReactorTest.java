/*
 * Runs the amidation and hydrolysis templates through ReactorTask to check the main ReactorConfig
 * and ReactorOptions settings, from duplicate filtering and search options to property copying,
 * definition parsing and standardizers. The static helpers are shared with ReactionOutputTest:
 * config sets the template named R1, task wraps the reactants in the given order, and results
 * calls react until it returns null, writing each product set as SMILES.
 */
package beldetia.reaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.standardizer.Standardizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs reactions behind the licence check, as Reactor.react() does after it.
 */
class ReactorTest {

    /**
     * Two reactants: an acid's carbonyl carbon, carbonyl oxygen and hydroxyl oxygen, and any
     * nitrogen; the product drops mapped atom 3 and joins carbon 1 to nitrogen 4.
     */
    static final String AMIDATION = "[C:1](=[O:2])[OH:3].[N:4]>>[C:1](=[O:2])[N:4]";
    /**
     * One ester reactant gives two products; mapped atom 5 appears only on the product side, so it
     * is a new oxygen.
     */
    static final String HYDROLYSIS = "[C:1](=[O:2])[O:3][C:4]>>[C:1](=[O:2])[OH:3].[C:4][OH:5]";

    static ReactorConfig config(String reaction) throws Exception {
        ReactorConfig config = new ReactorConfig();
        config.setReaction(MolImporter.importMol(reaction), "R1");
        return config;
    }

    static ReactorTask task(ReactorConfig config, Molecule... reactants) throws Exception {
        return new ReactorTask(Reactant.OnDemandReactant.wrapAll(List.of(reactants), config), config);
    }

    static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    /**
     * All results of a task, each as the SMILES of its molecules.
     */
    static List<List<String>> results(ReactorConfig config, String... reactants) throws Exception {
        List<Molecule> mols = new ArrayList<>();
        for (String smiles : reactants) {
            mols.add(mol(smiles));
        }
        ReactorTask task = task(config, mols.toArray(new Molecule[0]));
        List<List<String>> results = new ArrayList<>();
        // react returns one product set per call and null once the task is exhausted.
        for (List<Molecule> set = task.react(); set != null; set = task.react()) {
            results.add(set.stream().map(m -> m.toFormat("smiles")).toList());
        }
        return results;
    }

    @Test
    void reactsAcidAndAmineToAmide() throws Exception {
        ReactorConfig config = config(AMIDATION);
        ReactorTask task = task(config, mol("CC(O)=O"), mol("NCc1ccccc1"));
        AdvancedReactor.ProductSet products = task.react();
        assertEquals(List.of("CC(NCc1ccccc1)=O"), products.stream().map(m -> m.toFormat("smiles")).toList());
        assertNull(task.react());

        // The reaction map ties each product atom to its source: the amide nitrogen at atom index
        // 2, checked by its atomic number 7, comes from reactant index 1, the amine, and is a
        // reaction centre.
        Map<MolAtom, AtomIdentifier> map = task.getReactionMap();
        MolAtom nitrogen = products.get(0).getAtom(2);
        assertEquals(7, nitrogen.getAtno());
        assertEquals(1, map.get(nitrogen).getReactantIndex());
        assertTrue(map.get(nitrogen).isReactionCenter());
    }

    @Test
    void duplicateFilteringAndProductSetLimit() throws Exception {
        ReactorConfig config = config(AMIDATION);
        // Malonic acid has two identical acid groups, so both matches give the same product;
        // default filtering keeps one, NONE keeps both, and a limit of one product set cuts them
        // back to one.
        assertEquals(List.of(List.of("CNC(CC(O)=O)=O")), results(config, "OC(=O)CC(O)=O", "CN"));
        config.getOptions().setDuplicateFiltering(ReactorOptions.DuplicateFiltering.NONE);
        assertEquals(2, results(config, "OC(=O)CC(O)=O", "CN").size());
        config.getOptions().setMaxNumberOfProductSets(1);
        assertEquals(1, results(config, "OC(=O)CC(O)=O", "CN").size());
    }

    @Test
    void reverseBuildsTheTemplateReactants() throws Exception {
        ReactorConfig config = config(AMIDATION);
        // Reverse mode runs the template from product to reactants, splitting the amide into the
        // acid and the amine as one set.
        config.getOptions().setReverse(true);
        assertEquals(List.of(List.of("CC(O)=O", "CN")), results(config, "CNC(C)=O"));
    }

    @Test
    void searchOptionsDecideTheMatch() throws Exception {
        ReactorConfig config = config(AMIDATION);
        // By default the protonated amine does not match the uncharged template nitrogen; ignoring
        // charge lets it react, and the product keeps the charge.
        assertEquals(List.of(), results(config, "CC(O)=O", "C[NH3+]"));
        config.getOptions().setSearchOptionsString("charge:i");
        assertEquals(List.of(List.of("CC([NH2+]C)=O")), results(config, "CC(O)=O", "C[NH3+]"));

        // A 13C template carbon matches plain carbon only once isotopes are ignored, and with
        // isotope:e a plain template carbon rejects a 13C reactant.
        ReactorConfig isotopes = config("[13C:1](=[O:2])[OH:3].[N:4]>>[13C:1](=[O:2])[N:4]");
        assertEquals(List.of(), results(isotopes, "CC(O)=O", "CN"));
        isotopes.getOptions().setSearchOptionsString("isotope:i");
        assertEquals(1, results(isotopes, "CC(O)=O", "CN").size());
        ReactorConfig exact = config(AMIDATION);
        exact.getOptions().setSearchOptionsString("isotope:e");
        assertEquals(List.of(), results(exact, "C[13C](O)=O", "CN"));

        assertThrows(IllegalArgumentException.class, () -> config.getOptions().setSearchOptionsString("stereo:y"));
    }

    @Test
    void productIndexesAndSingleSelectProducts() throws Exception {
        ReactorConfig config = config(HYDROLYSIS);
        assertEquals(List.of(List.of("CC(O)=O", "CO")), results(config, "COC(C)=O"));
        // Product indices are one-based, so 2 keeps only methanol; after clearing them, single
        // mode puts each product in its own set.
        config.getOptions().setOneBasedProductIndices(new int[]{2});
        assertEquals(List.of(List.of("CO")), results(config, "COC(C)=O"));
        config.getOptions().setOneBasedProductIndices((int[]) null);
        config.getOptions().setSingle(true);
        assertEquals(List.of(List.of("CC(O)=O"), List.of("CO")), results(config, "COC(C)=O"));
    }

    @Test
    void writesIdsAndCopiesProperties() throws Exception {
        ReactorConfig config = config(AMIDATION);
        ReactorOptions options = config.getOptions();
        options.setReactionIdPropertyName("RID");
        options.setReactantIdPropertyNames(new String[]{"ID"});
        options.setProductIdPropertyNames(new String[]{"PID"});
        // Index 1 picks the amine, the only reactant with NAME; the pattern renames X_mp to Y_mp
        // through the regex group.
        options.setReactantPropertiesToCopy(List.of(new ReactorOptions.ReactantPropertyToCopy(1, "NAME", "AMINE")));
        options.setPatternBasedReactantPropertiesToCopy(Map.of("X_(.*)", "Y_$1"));
        Molecule acid = mol("CC(O)=O");
        acid.setProperty("ID", "a1");
        acid.setProperty("X_mp", "16");
        Molecule amine = mol("CN");
        amine.setProperty("ID", "b2");
        amine.setProperty("NAME", "methylamine");
        Molecule product = task(config, acid, amine).react().get(0);
        // The product gets exactly these four: the reaction name R1, the reactant IDs joined by a
        // plus sign, and the two copied properties; NAME itself arrives only once all reactant
        // properties are copied.
        assertEquals(Map.of("RID", "R1", "PID", "a1+b2", "AMINE", "methylamine", "Y_mp", "16"), product.properties());

        options.setCopyAllReactantProperties(true);
        assertEquals("methylamine", task(config, acid, amine).react().get(0).getProperty("NAME"));
    }

    @Test
    void badDefinitionsThrow() throws Exception {
        ReactorConfig config = new ReactorConfig();
        // A quoted template may be followed by r:, s: and t: settings; an unknown key, a key
        // without value, a non-numeric t value, a plain molecule, a template without products and
        // unparsable text all throw.
        config.setReactionString("\"" + AMIDATION + "\" r:any s:any t:0.1,0.2", "R2");
        assertEquals(2, config.getReactantCount());
        assertThrows(ReactionException.class, () -> config.setReactionString(AMIDATION + " x:1", null));
        assertThrows(ReactionException.class, () -> config.setReactionString(AMIDATION + " r", null));
        assertThrows(ReactionException.class, () -> config.setReactionString(AMIDATION + " t:wide", null));
        assertThrows(ReactionException.class, () -> config.setReaction(mol("CC(O)=O"), null));
        assertThrows(ReactionException.class, () -> config.setReactionString("CC>>", null));
        assertThrows(ReactionException.class, () -> config.setReactionString("C1CC(", null));
    }

    @Test
    void standardizersPrepareTheReactantsOnly() throws Exception {
        Molecule ester = MolImporter.importMol("examples/sgroups.mol");
        ReactorConfig config = config(AMIDATION);
        config.setStandardizer(new Standardizer("ungroupsgroups:group=reactant2"));
        // The standardizer is tagged for reactant2, so only the second reactant loses its three
        // S-groups, while its originalMolecule keeps them; the clone gives the second reactant its
        // own molecule.
        List<Reactant> reactants = task(config, ester, ester.clone()).getReactants();
        assertEquals(3, reactants.get(0).molecule().getSgroupArray().length);
        assertEquals(0, reactants.get(1).molecule().getSgroupArray().length);
        assertEquals(3, reactants.get(1).originalMolecule().getSgroupArray().length);

        Molecule definition = MolImporter.importMol(HYDROLYSIS);
        definition.setProperty("standardizer", "ungroupsgroups");
        config.setReaction(definition, null);
        config.setStandardizer(null);
        // With no configured standardizer, the one named in the definition's standardizer property
        // is applied, unless the option to ignore it is set.
        assertEquals(0, task(config, ester).getReactants().get(0).molecule().getSgroupArray().length);
        config.getOptions().setIgnoreReactionDefinedStandardizer(true);
        assertEquals(3, task(config, ester).getReactants().get(0).molecule().getSgroupArray().length);
    }
}
