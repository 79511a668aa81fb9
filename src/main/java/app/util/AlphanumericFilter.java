/*
 * Strips every character that is not a letter or digit from text being typed or pasted into an
 * Android text field that uses this filter.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

// Only letters and digits pass; returning null accepts the input unchanged.
public class AlphanumericFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder str = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                str.append(c);
            }
        }
        // Returning null when nothing was dropped leaves the original text and its spans
        // untouched; for example, typing "a-b" yields "ab".
        return str.length() == (end - start) ? null : str.toString();
    }
}
