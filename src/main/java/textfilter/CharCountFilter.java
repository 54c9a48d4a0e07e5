package textfilter;

import app.ui.toast.TextFilter;

/**
 * Matches long texts: more than LONG_TEXT_CHARS counted characters. ToastUtils keeps such texts
 * up for the long duration. Subclasses change how characters are counted.
 */
public class CharCountFilter implements TextFilter {

    public static final int LONG_TEXT_CHARS = 20;

    protected int countChars(CharSequence charSequence) {
        return charSequence == null ? 0 : charSequence.length();
    }

    @Override
    public boolean matches(CharSequence text) {
        return countChars(text) > LONG_TEXT_CHARS;
    }
}
