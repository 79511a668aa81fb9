/*
 * First register 0x10 plus 14 registers ends at 0x1D; ScooterLink sends it first on each
 * connection.
 */
package requests;

// Stock firmware: the ESC's UID, DRV, BLE and BMS versions and model (0x10 to 0x1D).
public class ReadDeviceInfo extends RegisterRead {
    public ReadDeviceInfo() {
        super(0x10, 14);
    }
}
