/*
 * Reports zero characters for any text given to countChars.
 */
package app.loading;

import textfilter.CharCountFilter;

public class ZeroCountFilter extends CharCountFilter {
    @Override
    protected int countChars(CharSequence charSequence) {
        return 0;
    }
}
