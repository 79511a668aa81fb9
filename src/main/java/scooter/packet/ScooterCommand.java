package scooter.packet;

import java.util.Arrays;

/**
 * One command for the scooter: a payload [source, target, register, data...] with what to do and
 * which firmware answers it. The scooter link frames it as a Ninebot packet; the same framing
 * reads the scooter's answers, which come back with the same command byte, source and target
 * swapped, and the register that was asked for.
 */
public class ScooterCommand {
    public enum Operation {
        ReadRegister,
        WriteRegister,
        SystemInteraction
    }

    public enum Target {
        Regular,
        SHFW
    }

    public static final byte APP = 0x3E;
    public static final byte ESC = 0x20;

    public final byte[] payload;
    public final Operation operation;
    public final Target target;

    public ScooterCommand(byte[] payload, Operation operation, Target target) {
        this.payload = payload;
        this.operation = operation;
        this.target = target;
    }

    // The same command from its parts: source, target, register and data.
    public ScooterCommand(byte source, byte target, byte register, byte[] data, Operation operation, Target firmware) {
        this(concat(new byte[]{source, target, register}, data), operation, firmware);
    }

    private static byte[] concat(byte[] head, byte[] data) {
        byte[] payload = Arrays.copyOf(head, head.length + data.length);
        System.arraycopy(data, 0, payload, head.length, data.length);
        return payload;
    }

    // The Ninebot command byte: the stock firmware's read and write, and the SHFW's own three.
    public static byte commandByte(Operation operation, Target target) {
        switch (operation) {
            case ReadRegister:
                return (byte) (target == Target.SHFW ? 0x61 : 0x01);
            case WriteRegister:
                return (byte) (target == Target.SHFW ? 0x63 : 0x03);
            default:
                return 0x6E;
        }
    }

    public byte[] frame() {
        return frame(commandByte(operation, target), payload);
    }

    /**
     * 5A A5, data length, source, target, command, register, data, then a 16-bit checksum (low byte
     * first): the complement of the sum of the bytes from the length to the last data byte. body is
     * [source, target, register, data...].
     */
    public static byte[] frame(byte command, byte[] body) {
        int length = body.length - 3;
        byte[] frame = new byte[length + 9];
        frame[0] = 0x5A;
        frame[1] = (byte) 0xA5;
        frame[2] = (byte) length;
        frame[3] = body[0];
        frame[4] = body[1];
        frame[5] = command;
        System.arraycopy(body, 2, frame, 6, length + 1);
        int checksum = checksum(frame);
        frame[frame.length - 2] = (byte) checksum;
        frame[frame.length - 1] = (byte) (checksum >> 8);
        return frame;
    }

    public static int checksum(byte[] frame) {
        int sum = 0;
        for (int i = 2; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        return ~sum & 0xFFFF;
    }

    // A whole frame whose length and checksum hold.
    public static boolean isValid(byte[] frame) {
        return frame.length >= 9 && (frame[2] & 0xFF) + 9 == frame.length
                && checksum(frame) == ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8);
    }
}
