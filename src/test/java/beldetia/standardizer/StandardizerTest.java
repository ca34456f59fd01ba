/*
 * Checks the ungroupsgroups standardizer action on a molfile with three S-groups: it removes every
 * group yet keeps the atoms, and an action tagged with a group runs only while that group is
 * active.
 */
package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class StandardizerTest {

    static Molecule sgroups() throws Exception {
        return MolImporter.importMol("examples/sgroups.mol");
    }

    @Test
    void ungroupsEverySgroupAndKeepsTheAtoms() throws Exception {
        Molecule mol = sgroups();
        new Standardizer("ungroupsgroups").standardize(mol);
        assertEquals(0, mol.getSgroupArray().length);
        // The atoms stay in the SMILES, and the molfile no longer lists the superatom type SUP.
        assertEquals("CCOC(c1ccccc1)=O", mol.toFormat("smiles"));
        assertFalse(mol.toFormat("mol").contains("SUP"));
    }

    @Test
    void activeGroupsSelectActionsAndCopiesKeepTheirOwn() throws Exception {
        Standardizer standardizer = new Standardizer("ungroupsgroups:group=reactant2");
        standardizer.setActiveGroups(new String[]{"reactant1"});
        // The copy starts on reactant1 and changes nothing; switching only the copy to reactant2
        // removes the groups, while the original, still on reactant1, leaves a fresh molecule
        // alone.
        Standardizer copy = new Standardizer(standardizer);
        Molecule mol = sgroups();
        copy.standardize(mol);
        assertEquals(3, mol.getSgroupArray().length);
        copy.setActiveGroups(new String[]{"reactant2"});
        copy.standardize(mol);
        assertEquals(0, mol.getSgroupArray().length);
        mol = sgroups();
        standardizer.standardize(mol);
        assertEquals(3, mol.getSgroupArray().length);
    }
}
