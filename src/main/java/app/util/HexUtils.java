/*
 * Two static helpers: a substring search over a list of candidates, and conversion of a byte array
 * to an uppercase hexadecimal string.
 */
package app.util;

public abstract class HexUtils {

    /**
     * The search string is lowercased before each check, and entries are compared as given; an
     * empty array returns false.
     */
    public static boolean containsAny(String stringToSearch, String[] matchingStrings) {
        for (int i = 0; i < matchingStrings.length; ++i) {
            if (stringToSearch.toLowerCase().contains(matchingStrings[i])) {
                return true;
            }
        }
        return false;
    }

    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first: 0x0A gives "0A", and -1 gives "FF".
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF stops negative bytes from sign-extending into a negative array
            // index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }
}
