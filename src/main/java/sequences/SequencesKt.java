/*
 * Static facade that forwards each call with its arguments unchanged to a static method of k_2,
 * m_2 or o_2 and returns that result. The class holds no state of its own and extends o_2.
 */
package sequences;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import app.functional.p_2;
import kotlin.jvm.functions.Function1;
import sequences.k_2;
import sequences.m_2;
import sequences.o_2;

public final class SequencesKt extends o_2 {
    public static Sequence b(p_2 function) {
        return k_2.b(function);
    }

    public static Sequence asSequence(Iterator iterator) {
        return m_2.asSequence(iterator);
    }

    public static Sequence generateSequence(Object seed, Function1 nextFunction) {
        return m_2.generateSequence(seed, nextFunction);
    }

    public static Iterable asIterable(Sequence sequence) {
        return o_2.asIterable(sequence);
    }

    public static Sequence g(Sequence sequence, int count) {
        return o_2.g(sequence, count);
    }

    public static Object j(Sequence sequence) {
        return o_2.j(sequence);
    }

    /**
     * Every argument, including mask and handler, passes through as given; the declared
     * IOException is not caught here.
     */
    public static String joinToString$default(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object handler) throws IOException {
        return o_2.joinToString$default(sequence, separator, prefix, postfix, limit, truncated, transform, mask, handler);
    }

    public static Sequence n(Sequence sequence, Function1 function) {
        return o_2.n(sequence, function);
    }

    public static Sequence o(Sequence sequence, Function1 function) {
        return o_2.o(sequence, function);
    }

    public static List p(Sequence sequence) {
        return o_2.p(sequence);
    }
}
