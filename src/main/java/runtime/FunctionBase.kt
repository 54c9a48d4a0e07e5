/*
 * A function type that also reports its arity, the number of parameters it takes.
 */
package runtime

interface FunctionBase<out R> : Function<R> {
    public val arity: Int
}
