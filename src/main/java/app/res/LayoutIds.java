/*
 * Holds three ids as fixed int literals and three copied from fields of the generated
 * com.jalsario.ai.R.array class, read by name.
 */
package app.res;

public final class LayoutIds {
    public static final int ID_7F030009 = 2130903049;

    public static final int ID_7F03000C = 2130903052;

    public static final int ID_7F03000D = 2130903053;

    // names the callers use
    public static final int a = com.jalsario.ai.R.array.a;
    public static final int ages = com.jalsario.ai.R.array.ages;
    public static final int ethnicities = com.jalsario.ai.R.array.ethnicities;
}
