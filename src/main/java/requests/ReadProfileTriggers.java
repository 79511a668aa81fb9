/*
 * Registers 0xB2 to 0xBD, 24 data bytes; covering 0xB2 marks the triggers loaded.
 */
package requests;

// SHFW profile triggers 0xB2 to 0xB9 and the custom sequence 0xBA to 0xBD.
public class ReadProfileTriggers extends RegisterRead {
    public ReadProfileTriggers() {
        super(0xB2, 12);
    }
}
