/*
 * Predicate that decides whether a piece of text matches; implementations define the rule.
 */
package app.ui.toast;

public interface TextFilter {

    boolean matches(CharSequence text);
}
