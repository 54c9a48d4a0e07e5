package app.ordering;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class NaturalOrdering {
    /**
     * Raw types let any two Comparables compile; kotlin's compareValues does the comparing.
     */
    public static int compare(Comparable left, Comparable right) {
        return ComparisonsKt.compareValues(left, right);
    }

    public static Comparator naturalComparator() {
        return ComparisonsKt.naturalOrder();
    }
}
