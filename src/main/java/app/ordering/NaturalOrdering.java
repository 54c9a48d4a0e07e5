package app.ordering;

import java.util.Comparator;

public final class NaturalOrdering extends AbstractOrdering {
    /**
     * Raw types let any two Comparables compile; OrderingHelper does the comparing.
     */
    public static int compare(Comparable left, Comparable right) {
        return OrderingHelper.compare(left, right);
    }

    public static Comparator naturalComparator() {
        return OrderingHelper.naturalComparator();
    }
}
