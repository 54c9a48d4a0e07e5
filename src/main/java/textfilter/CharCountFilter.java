package textfilter;

/**
 * Picks how long a toast stays up from the length of its text: long texts get the long
 * duration. Subclasses change how characters are counted.
 */
public class CharCountFilter {

    public static final long SHORT_DURATION = 2000;
    public static final long LONG_DURATION = 3500;
    /** Texts with more counted characters than this stay up for LONG_DURATION. */
    public static final int LONG_TEXT_CHARS = 20;

    protected int countChars(CharSequence charSequence) {
        return charSequence == null ? 0 : charSequence.length();
    }

    public long getDuration(CharSequence text) {
        return countChars(text) > LONG_TEXT_CHARS ? LONG_DURATION : SHORT_DURATION;
    }
}
