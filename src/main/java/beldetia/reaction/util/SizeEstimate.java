package beldetia.reaction.util;

/**
 * An estimate of the number of results an advanced reactor gives.
 */
public final class SizeEstimate {

    private final long size;

    private SizeEstimate(long size) {
        this.size = size;
    }

    /**
     * Returns an estimate that is exactly the given size.
     *
     * @param size the size
     * @return the estimate
     */
    public static SizeEstimate exact(long size) {
        return new SizeEstimate(size);
    }

    /**
     * Returns the estimated size.
     *
     * @return the size
     */
    public long getSize() {
        return size;
    }
}
