/*
 * Starts at register 1 and covers 17 registers, ending at 17.
 */
package requests;

// SHFW profile 1, registers o+0 to o+16 (o = 1).
public class ReadProfile1PartOne extends RegisterRead {
    public ReadProfile1PartOne() {
        super(1, 17);
    }
}
