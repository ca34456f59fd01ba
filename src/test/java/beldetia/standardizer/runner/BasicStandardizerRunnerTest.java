/*
 * Exercises the runner that applies a configured list of actions to one molecule. The tests cover
 * background runs with a "running" property event at the end, group filtering by target group,
 * cancellation from inside an action, clones that own their configuration, and configuration
 * errors that either throw before any action runs or are skipped. Every test loads its own copy of
 * the example molecule, which starts with three S-groups.
 */
package beldetia.standardizer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.StereoCleanAction;
import beldetia.standardizer.actions.UngroupSgroupsAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BasicStandardizerRunnerTest {

    private static Molecule sgroups() throws Exception {
        return MolImporter.importMol("examples/sgroups.mol");
    }

    /**
     * Builds the configuration from an action string and attaches the molecule, so the caller only
     * has to start the run.
     */
    private static BasicStandardizerRunner runner(String actionString, Molecule mol) {
        BasicStandardizerRunner runner = new BasicStandardizerRunner(new StandardizerConfigurationReader(actionString));
        runner.setMolecule(mol);
        return runner;
    }

    /** Records the runner's current action name and cancels the run. */
    private static final class CancelAction extends StandardizerAction {
        /**
         * Must be set before the run starts, because standardize1 reads it.
         */
        BasicStandardizerRunner runner;
        String seen;

        CancelAction() {
            super(null);
        }

        @Override
        protected Changes standardize1(Molecule mol) {
            seen = runner.getCurrentActionName();
            runner.cancel();
            // A null result shows that the runner copes with actions that report no changes and
            // does not collect them.
            return null;
        }
    }

    @Test
    void standardizeRunsInTheBackgroundAndReportsTheRun() throws Exception {
        Molecule mol = sgroups();
        // Three actions: the first excludes every group and so changes nothing, the second belongs
        // to group "other" and should not run under target "main", and the third removes all
        // groups.
        BasicStandardizerRunner runner = runner("ungroupsgroups:exclude=Ph,CO2Et,Et..ungroupsgroups:group=other..ungroupsgroups", mol);
        runner.setTargetGroup("main");
        CompletableFuture<Thread> done = new CompletableFuture<>();
        // The future completes on the true-to-false "running" change, giving the thread that
        // finished the run.
        runner.addPropertyChangeListener("running", e -> {
            if (Boolean.TRUE.equals(e.getOldValue()) && Boolean.FALSE.equals(e.getNewValue())) {
                done.complete(Thread.currentThread());
            }
        });
        runner.standardize();
        // standardize returns without waiting, and the end event arrives on a thread other than
        // the test's own.
        assertNotSame(Thread.currentThread(), done.get(10, TimeUnit.SECONDS));
        assertEquals(0, mol.getSgroupArray().length);
        // Only the two actions outside group "other" are counted in the progress length, and each
        // of them produces a Changes entry.
        assertEquals(2, runner.getProgessLength());
        assertEquals(2, runner.getChanges().size());
        // Only the third action counts as applied, since the first one modified nothing.
        assertEquals(List.of(runner.getConfiguration().getActions().get(2)), runner.getAppliedActions());
        assertNull(runner.getCurrentActionName());
    }

    @Test
    void cancelStopsBetweenActionsAndNullOrStereoChangesAreNotCollected() throws Exception {
        CancelAction cancel = new CancelAction();
        BasicStandardizerRunner runner = new BasicStandardizerRunner(new StandardizerConfiguration(
                List.of(new StereoCleanAction(null), cancel, new UngroupSgroupsAction(null))));
        cancel.runner = runner;
        Molecule mol = sgroups();
        runner.setMolecule(mol);
        // The stereo action's changes and the cancel action's null result are both left out, so
        // the returned list is empty.
        assertEquals(List.of(), runner.standardizeAndWait());
        assertEquals("CancelAction", cancel.seen);
        // When the run stopped the runner already carried the next action's name, yet that action
        // never ran: all three S-groups remain.
        assertEquals("Ungroup S-groups", runner.getCurrentActionName());
        assertEquals(3, mol.getSgroupArray().length);
        assertEquals(List.of(), runner.getAppliedActions());
    }

    @Test
    void aCloneRunsOnItsOwnConfiguration() throws Exception {
        BasicStandardizerRunner runner = runner("ungroupsgroups", sgroups());
        BasicStandardizerRunner clone = runner.clone();
        ((UngroupSgroupsAction) clone.getConfiguration().getActions().get(0)).setExcludeString("Ph");
        Molecule mol = sgroups();
        clone.setMolecule(mol);
        clone.standardizeAndWait();
        assertEquals("Ph", mol.getSgroupArray()[0].getSubscript());
        runner.standardizeAndWait();
        assertEquals(0, runner.getMolecule().getSgroupArray().length);
    }

    @Test
    void configurationErrorsThrowUnlessIgnored() throws Exception {
        // Each case pairs a bad first action with its message: an unknown name, a parameter given
        // without "=value", an unknown key reported by its 1-based position, and a wrongly
        // capitalised key reported by the action's id.
        String[][] cases = {
            {"nosuchaction", "Unknown standardizer action: nosuchaction"},
            {"ungroupsgroups:onlyexpanded", "Invalid parameter 'onlyexpanded' in action: ungroupsgroups:onlyexpanded"},
            {"ungroupsgroups:nosuchkey=1", "The action at index 1 has invalid parameters!"},
            {"ungroupsgroups:id=u:Exclude=Ph", "The action u has invalid parameters!"},
        };
        for (String[] c : cases) {
            Molecule mol = sgroups();
            BasicStandardizerRunner runner = runner(c[0] + "..ungroupsgroups", mol);
            assertEquals(c[1], assertThrows(IllegalArgumentException.class, runner::standardizeAndWait).getMessage());
            // The error is thrown before any action runs, including the valid one that follows it.
            assertEquals(3, mol.getSgroupArray().length);
            runner.setIgnoreConfigurationErrors(true);
            // With errors ignored, the valid trailing action runs and removes every group.
            runner.standardizeAndWait();
            assertEquals(0, mol.getSgroupArray().length);
        }
    }
}
