/*
 * Registers 60 to 76; first register 60 selects profile 2 in decode.
 */
package requests;

// SHFW profile 2, registers o+0 to o+16 (o = 60).
public class ReadProfile2PartOne extends RegisterRead {
    public ReadProfile2PartOne() {
        super(60, 17);
    }
}
