package beldetia.struc.sgroup;

/**
 * An S-group that can be shown expanded or contracted.
 */
public interface Expandable {

    /**
     * Returns true if the group is expanded.
     *
     * @return true if expanded
     */
    boolean isExpanded();

    /**
     * Expands the group.
     *
     * @param options expansion options; the model holds no coordinates, so they change nothing
     */
    void expand(int options);

    /**
     * Contracts the group.
     *
     * @param options contraction options; the model holds no coordinates, so they change nothing
     */
    void contract(int options);
}
