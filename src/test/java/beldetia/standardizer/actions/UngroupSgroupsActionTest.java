/*
 * Checks that the ungroup action removes S-groups from the example molecule unless they are
 * excluded by subscript or, with the onlyexpanded option, are contracted. A helper runs the action
 * on a freshly loaded molecule, checks results that every option should share, and returns each
 * remaining S-group as its subscript plus a "+" or "-" expansion mark.
 */
package beldetia.standardizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class UngroupSgroupsActionTest {

    /** Ungroups the S-groups of sgroups.mol (Ph expanded, CO2Et contracted holding Et expanded). */
    private static List<String> ungroup(UngroupSgroupsAction action) throws Exception {
        Molecule mol = MolImporter.importMol("examples/sgroups.mol");
        Changes changes = action.standardize(mol);
        assertFalse(mol.isGUIContracted());
        assertEquals(11, changes.getCleanRelevantAtoms().size());
        // The file starts with three S-groups, so the modified flag must be true exactly when that
        // count changed; with all three excluded it is false.
        assertEquals(mol.getSgroupArray().length != 3, changes.isModified());
        return Arrays.stream(mol.getSgroupArray())
                .map(sg -> sg.getSubscript() + (sg.isExpanded() ? "+" : "-")).collect(Collectors.toList());
    }

    @Test
    void onlyExpandedKeepsContractedGroupsAndReachesTheirChildren() throws Exception {
        // "TRUE" turns the option on: contracted CO2Et stays, yet its expanded Et child is still
        // removed.
        assertEquals(List.of("CO2Et-"), ungroup(new UngroupSgroupsAction(Map.of("onlyexpanded", "TRUE"))));
        // "yes" does not switch the option on, so all three groups are removed.
        assertEquals(List.of(), ungroup(new UngroupSgroupsAction(Map.of("onlyexpanded", "yes"))));
    }

    @Test
    void excludedSubscriptsStayButTheirChildrenDoNot() throws Exception {
        assertEquals(List.of("CO2Et-"), ungroup(new UngroupSgroupsAction(Map.of("exclude", "CO2Et"))));
        // The space after the comma still lets "Et" match, so both named groups survive.
        assertEquals(List.of("Ph+", "Et+"), ungroup(new UngroupSgroupsAction(Map.of("exclude", "Ph, Et"))));
        // A null parameter map is accepted, and the exclude list can be set afterwards; excluding
        // all three leaves the molecule unmodified.
        UngroupSgroupsAction action = new UngroupSgroupsAction(null);
        action.setExcludeString("Ph,CO2Et,Et");
        assertEquals(List.of("Ph+", "CO2Et-", "Et+"), ungroup(action));
    }
}
