/*
 * Removes superatom and multiple s-groups from a molecule as a standardizer step, recording the
 * affected atoms in a Changes object. With no exclusion list and no expanded-only restriction, it
 * hands the whole job to the molecule's bulk ungroup calls. Otherwise it walks each top-level
 * group tree depth-first, ungrouping children before their parent and skipping groups whose
 * subscript is excluded or, when restricted, that are contracted. Contracted parents are expanded
 * for the duration so their children can be reached, then contracted again.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The {@link UngroupSgroupsAction} ungroups s-groups of the molecule. The ungrouping can be restricted to expanded groups only.
 * Groups can be excluded from ungrouping by setting the {@code excludeString} property.
 */
@StandardizerActionInfo(name = "Ungroup S-groups",
        description = "Ungroups S-groups of the molecule",
        iconPath = "/beldetia/standardizer/actions/icons/ungroup24.png",
        editorClassName = "beldetia.standardizer.actions.editors.UngroupSgroupEditor",
        actionStringToken = "ungroupsgroups",
        xmlToken = "UngroupSgroups",
        tags = "Group",
        helpText="Ungroups S-groups of the molecule")
@PublicAPI
public class UngroupSgroupsAction extends AbstractSgroupAction {

    /**
     * Key read from the constructor parameters and also used as the property name when the flag
     * changes.
     */
    private static final String ONLY_EXPANDED_KEY = "onlyexpanded";

    @Persistent(alias = "onlyExpanded")
    private  boolean onlyExpanded = false;              // Only groups that are in expanded state will be ungrouped.
    @Persistent(alias = "Exclude")
    protected String excludeString;
    /**
     * Parsed form of excludeString; null is treated as "nothing excluded" and selects the bulk
     * path in ungroupSgroups.
     */
    private List<String> sgroupsToExclude;

    public UngroupSgroupsAction(Map<String, String> params) {
        super(params);
        sgroupsToExclude = parseGroupNames(excludeString);
        if (params != null) {
            // A missing key gives null, which equalsIgnoreCase rejects, so the flag becomes false;
            // any value other than "true" in any letter case also gives false. With null params
            // the field keeps its default false.
            onlyExpanded = "true".equalsIgnoreCase(params.get(ONLY_EXPANDED_KEY));
        }
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        // A fresh Changes per call; the helper methods record atoms into this field, so it must be
        // set before they run.
        changes = new Changes(molecule);
        ungroupSgroups(molecule);
        return changes;
    }

    private void ungroupSgroups(final Molecule mol) {
        Sgroup[] sgroups = SgroupUtil.filterSgroups(mol.getSgroupArray(), Sgroup.ST_SUPERATOM, Sgroup.ST_MULTIPLE);
        MolAtom[] atomsInSgroups = SgroupUtil.getAtomsInSgroups(sgroups);
        // Reparsed on every run so a value set through setExcludeString after construction takes
        // effect here.
        sgroupsToExclude = parseGroupNames(excludeString);
        // Bulk path only when no filter of either kind applies; any exclusion list or the
        // expanded-only flag forces the per-group walk.
        if (sgroupsToExclude == null && !onlyExpanded) {
            ungroupEverySgroup(mol, atomsInSgroups);
        } else {
            ungroupCertainSgroup(mol, sgroups, atomsInSgroups);
        }
    }

    private void ungroupCertainSgroup(final Molecule mol, final Sgroup[] sgroups, final MolAtom[] atomsInSgroups) {
        boolean isGUIContracted = mol.isGUIContracted();
        // Every group is processed with the molecule flagged as GUI-contracted; the caller's flag
        // is put back at the end of the method.
        mol.setGUIContracted(true);

        changes.modifyAllAtoms(Arrays.asList(atomsInSgroups));
        changes.modifyAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));

        for (int i = 0; i < sgroups.length; i++) {
            Sgroup sgroup = sgroups[i];
            // Nested groups are skipped here because they are reached through their parent's
            // recursion, which keeps any group from being processed twice.
            if (sgroup == null || sgroup.getParentSgroup() != null) {
                continue;
            }
            UngroupParams params = UngroupParams.builder().withMol(mol).withSgroup(sgroup).withSgroupsToExclude(sgroupsToExclude).withOnlyExpanded(onlyExpanded).build();
            ungroupSgroupRecursively(params);
        }

        mol.setGUIContracted(isGUIContracted);
    }

    private void ungroupEverySgroup(final Molecule mol, final MolAtom[] atomsInSgroups) {
        changes.addAllAtoms(Arrays.asList(atomsInSgroups));
        changes.addAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
        // Superatom groups are ungrouped first, then multiple groups.
        mol.ungroupSgroups(Sgroup.ST_SUPERATOM);
        mol.ungroupSgroups(Sgroup.ST_MULTIPLE);
    }

    public void setOnlyExpanded(boolean onlyExpanded) {
        final boolean old = this.onlyExpanded;
        this.onlyExpanded = onlyExpanded;
        // Lets listeners on this action see the old and the new value of the flag.
        support.firePropertyChange(ONLY_EXPANDED_KEY, old, onlyExpanded);
    }

    private static void ungroupSgroupRecursively(UngroupParams params) {
        // Post-order walk: all descendants are handled before the group itself.
        if (params.sgroup.getChildSgroupCount() != 0) {
            ungroupChildren(params);
        }
        ungroupSelf(params);
    }

    /**
     * Only expandable groups get ungrouped; if onlyExpanded is set, only those that are expanded.
     * Groups that aren't expandable are left as they are.
     */
    private static void ungroupSelf(UngroupParams params) {
        if (params.sgroup instanceof Expandable) {
            Expandable expandableGroup = (Expandable) params.sgroup;
            // The expanded state is read now, after the children were handled. For example, a
            // contracted parent is expanded in ungroupChildren and contracted again afterwards, so
            // this reads false and, with onlyExpanded set, the parent stays grouped.
            ungroup(params, expandableGroup.isExpanded());
        }
    }

    private static void ungroupChildren(UngroupParams params) {
        // Remembers whether the parent had to be opened so it can be restored once the loop ends.
        boolean forcedExpandedNeeded = forceExpand(params.sgroup);
        for (int i = 0; i < params.sgroup.getChildSgroupCount(); i++) {
            Sgroup child = params.sgroup.getChildSgroup(i);
            // Copies the molecule, exclusion list and flag, replacing only the group.
            UngroupParams childParams = UngroupParams.builder(params).withSgroup(child).build();
            ungroupSgroupRecursively(childParams);
        }
        if (forcedExpandedNeeded) {
            ((Expandable) params.sgroup).contract(4);
        }
    }

    /**
     * Expands the passed sgroup if it is expandable and not yet expanded, so that its children can be ungrouped.
     *
     * @param sgroup The parent sgroup.
     * @return true if the sgroup had to be expanded
     */
    private static boolean forceExpand(final Sgroup sgroup) {
        if (!(sgroup instanceof Expandable)) {
            return false;
        }

        final Expandable expandable = (Expandable) sgroup;
        if (expandable.isExpanded()) {
            return false;
        }
        expandable.expand(4);
        return true;
    }

    private static boolean ungroup(final UngroupParams params, final boolean expanded) {
        // Exclusion matches on the group's subscript: with the list ["Ph"], a group whose
        // subscript is "Ph" returns false and is left in place, while its children may already
        // have been ungrouped.
        if (params.sgroupsToExclude != null && params.sgroupsToExclude.contains(params.sgroup.getSubscript())) {
            return false;
        }
        if (params.onlyExpanded && !expanded) {
            return false;
        }
        // Reached only when the group is neither excluded nor filtered out by the expanded-only
        // rule.
        params.mol.ungroupSgroup(params.sgroup, 0);
        return true;
    }

    @Override
    public void setExcludeString(String excludeString) {
        // Not parsed here; ungroupSgroups parses the stored string at the start of each run.
        this.excludeString = excludeString;
    }

    @Override
    public String getExcludeString() {
        return excludeString;
    }

    public boolean isOnlyExpanded() {
        return onlyExpanded;
    }

    /**
     * Parameters for the ungrouping of s-groups.
     */
    private static class UngroupParams {
        /**
         * Carries everything one recursion step needs, so the static helpers can work without the
         * action instance.
         */
        Molecule mol;
        Sgroup sgroup;
        List<String> sgroupsToExclude;
        boolean onlyExpanded = false;

        static UngroupParamsBuilder builder(final UngroupParams ungroupParams) {
            // A null source falls back to an empty builder rather than copying.
            if (ungroupParams == null) { return builder(); }
            return new UngroupParamsBuilder(ungroupParams);
        }

        static UngroupParamsBuilder builder() {
            return new UngroupParamsBuilder();
        }

        UngroupParams(UngroupParamsBuilder ungroupParamsBuilder) {
            this.mol = ungroupParamsBuilder.mol;
            this.sgroup = ungroupParamsBuilder.sgroup;
            this.sgroupsToExclude = ungroupParamsBuilder.sgroupsToExclude;
            this.onlyExpanded = ungroupParamsBuilder.onlyExpanded;
        }
    }

    /**
     * Either starts empty or copies all four values from an existing UngroupParams; each
     * with-method overwrites one value and returns the same builder for chaining.
     */
    private static class UngroupParamsBuilder {
        Molecule mol;
        Sgroup sgroup;
        List<String> sgroupsToExclude;
        boolean onlyExpanded = false;

        UngroupParamsBuilder(UngroupParams ungroupParams) {
            this.mol = ungroupParams.mol;
            this.sgroup = ungroupParams.sgroup;
            this.sgroupsToExclude = ungroupParams.sgroupsToExclude;
            this.onlyExpanded = ungroupParams.onlyExpanded;
        }

        UngroupParamsBuilder() { }

        UngroupParams build() {
            return new UngroupParams(this);
        }

        UngroupParamsBuilder withMol(Molecule mol) {
            this.mol = mol;
            return this;
        }

        UngroupParamsBuilder withSgroup(Sgroup sgroup) {
            this.sgroup = sgroup;
            return this;
        }

        UngroupParamsBuilder withSgroupsToExclude(List<String> sgroupsToExclude) {
            this.sgroupsToExclude = sgroupsToExclude;
            return this;
        }

        UngroupParamsBuilder withOnlyExpanded(boolean onlyExpanded) {
            this.onlyExpanded = onlyExpanded;
            return this;
        }
    }
}
