package beldetia.reaction.util;

public final class SizeEstimate {
    public static SizeEstimate exact(long size) { throw new UnsupportedOperationException("issue 4"); }
}
