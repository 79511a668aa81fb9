/*
 * Accepts names of 1 to 30 characters; empty names are rejected.
 */
package app.util;

public abstract class LengthValidator {
    public static boolean isValidLength(String name) {
        return (name.length() < 31 && name.length() > 0);
    }
}
