/*
 * Registers 119 to 135; first register 119 selects profile 3 in decode.
 */
package requests;

// SHFW profile 3, registers o+0 to o+16 (o = 119).
public class ReadProfile3PartOne extends RegisterRead {
    public ReadProfile3PartOne() {
        super(119, 17);
    }
}
