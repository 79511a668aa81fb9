/*
 * Registers 77 to 93; 93 is o+33, marking profile 2 updated.
 */
package requests;

// SHFW profile 2, registers o+17 to o+33 (o = 60).
public class ReadProfile2PartTwo extends RegisterRead {
    public ReadProfile2PartTwo() {
        super(77, 17);
    }
}
