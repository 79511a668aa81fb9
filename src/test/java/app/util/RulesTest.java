/*
 * Pins four small helpers: a latch that remembers one early signal, uppercase hex and lowercase
 * substring matching, a 1-to-30 length check, and an input filter that strips everything but
 * letters and digits.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The small rules other parts rest on: SignalLatch, HexUtils, LengthValidator, AlphanumericFilter.
public class RulesTest {
    @Test
    public void signalLatchConsumesAnEarlySignalAndTellsATimeoutFromASignal() throws Exception {
        SignalLatch latch = new SignalLatch(false);
        // The signal comes before anyone waits, so the next await must return at once rather than
        // after 5000 ms.
        latch.signal();
        long start = System.currentTimeMillis();
        latch.await(5000);
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertTrue(latch.notified);

        // The earlier signal was used up, so this await runs its 50 ms out and reports false.
        latch.await(50);
        assertFalse(latch.notified);

        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            latch.signal();
        }).start();
        latch.await(5000);
        assertTrue(latch.notified);
    }

    @Test
    public void hexUtilsWritesUnsignedBytesAndMatchesLowercaseNeedles() {
        // Bytes are read unsigned, always as two uppercase digits: -1 becomes FF and -128 becomes
        // 80.
        assertEquals("00FF7F80", HexUtils.toHex(new byte[]{0, -1, 127, -128}));
        // The text is lowercased before matching but the needles are not, so "max" matches and
        // "MAX" does not.
        assertTrue(HexUtils.containsAny("Pro MAX", new String[]{"lite", "max"}));
        assertFalse(HexUtils.containsAny("Pro MAX", new String[]{"MAX"}));
    }

    @Test
    public void lengthValidatorAcceptsOneToThirtyCharacters() {
        assertFalse(LengthValidator.isValidLength(""));
        assertTrue(LengthValidator.isValidLength("a"));
        assertTrue(LengthValidator.isValidLength("a".repeat(30)));
        assertFalse(LengthValidator.isValidLength("a".repeat(31)));
    }

    @Test
    public void alphanumericFilterKeepsLettersAndDigitsOnly() {
        AlphanumericFilter filter = new AlphanumericFilter();
        // Null means the typed source is kept as it is; a new value is returned only when
        // something was removed.
        assertNull(filter.filter("ab12", 0, 4, null, 0, 0));
        assertEquals("ab12", filter.filter("a-b 1_2", 0, 7, null, 0, 0).toString());
        // Only the range 1..3 ("-b") is filtered, giving "b".
        assertEquals("b", filter.filter("a-b", 1, 3, null, 0, 0).toString());
    }
}
