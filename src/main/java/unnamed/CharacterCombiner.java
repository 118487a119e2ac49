/*
 * Combines dead keys with the key that follows: a combining accent is held back, and the next
 * code point is replaced by the accented character when the two combine.
 */
package unnamed;

import android.view.KeyCharacterMap;

public class CharacterCombiner {
    private int pendingAccent;

    /** Never returns null; a held-back accent gives its own code point's character. */
    public Character apply(int codePoint) {
        char result = (char) codePoint;
        if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            int accent = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
            pendingAccent = pendingAccent != 0 ? KeyCharacterMap.getDeadChar(pendingAccent, accent) : accent;
        } else if (pendingAccent != 0) {
            int combined = KeyCharacterMap.getDeadChar(pendingAccent, codePoint);
            if (combined > 0) {
                result = (char) combined;
            }
            pendingAccent = 0;
        }
        return result;
    }
}
