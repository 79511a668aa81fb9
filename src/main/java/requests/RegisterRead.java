package requests;

import scooter.packet.ScooterCommand;

// A read of consecutive 16-bit registers: the payload asks for count registers from the first.
public abstract class RegisterRead {
    private final int first;
    private final int count;

    protected RegisterRead(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public byte[] build() {
        return new byte[]{ScooterCommand.APP, ScooterCommand.ESC, (byte) first, (byte) (count * 2)};
    }
}
