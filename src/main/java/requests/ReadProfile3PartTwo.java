/*
 * Registers 136 to 152; 152 is o+33, marking profile 3 updated.
 */
package requests;

// SHFW profile 3, registers o+17 to o+33 (o = 119).
public class ReadProfile3PartTwo extends RegisterRead {
    public ReadProfile3PartTwo() {
        super(136, 17);
    }
}
