/*
 * Captures a full generic Java type, such as List<String>, so it can be passed around at run time,
 * using Gson's internal type helpers. When a subclass is created with a type argument, the
 * protected constructor reads that argument from its generic superclass. The static factories wrap
 * a Class, any Type, or a parameterized type built from a raw type and its arguments. Every
 * instance stores the canonical type, its raw class and its hash, and equality compares types
 * through $Gson$Types.
 */
package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    /**
     * Hash of type, computed once in each constructor and returned by hashCode.
     */
    final int c;

    protected TypeToken() {
        this.type = e(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.c = type.hashCode();
    }

    public static <T> TypeToken<T> a(Class<T> type) {
        return new TypeToken<>(type);
    }

    public static TypeToken<?> b(Type type) {
        return new TypeToken<>(type);
    }

    /**
     * For example, Map.class with String.class and Integer.class yields Map<String, Integer> with
     * no owner type.
     */
    public static TypeToken<?> getParameterized(Type rawType, Type... typeArguments) {
        return new TypeToken<>($Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArguments));
    }

    // Reads the type argument given by the anonymous subclass.
    static Type e(Class<?> clazz) {
        // For new TypeToken<List<String>>(){} the generic superclass is TypeToken<List<String>>,
        // and index 0 yields List<String>. A subclass declared without a type argument has a plain
        // Class superclass and is rejected.
        Type superClass = clazz.getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(type);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    public final Type getType() {
        return type;
    }

    @Override

    public final int hashCode() {
        return c;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    TypeToken(Type type) {
        // A null type fails here in checkNotNull, before any field is set.
        type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.type = type;
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.c = this.type.hashCode();
    }
}
