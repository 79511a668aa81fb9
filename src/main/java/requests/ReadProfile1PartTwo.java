/*
 * Registers 18 to 34; reaching o+33 marks profile 1 updated.
 */
package requests;

// SHFW profile 1, registers o+17 to o+33 (o = 1).
public class ReadProfile1PartTwo extends RegisterRead {
    public ReadProfile1PartTwo() {
        super(18, 17);
    }
}
