/*
 * Reassembles packets that may arrive split across several chunks. The constructor fixes two
 * expected header bytes and a fixed overhead length for the chosen protocol type. parse is called
 * once per incoming chunk, in arrival order, and returns either a complete packet or null. The
 * partial buffer and the count of still-missing bytes carry over between calls, so one parser must
 * serve one stream.
 */
package app.util;

import app.firmware.ScooterProtocols;

// When reading from a stream, we might only get partial packets instead of full ones,
// so we need to buffer and assemble packets
public class PacketParser {

    private byte[] buffer;
    private byte[] header;
    private int maxPacketSize;
    private int headerLength;
    private int remaining;

    /**
     * The overhead added to the length byte is 9, 13, 6 or 16, depending on the protocol type.
     */
    public PacketParser(final ScooterProtocols.ProtocolType protocolType, int maxPacketSize) {
        this.header = new byte[2];
        this.maxPacketSize = maxPacketSize;
        switch (protocolType) {
            case Ninebot:
                this.header[0] = 0x5A;
                this.header[1] = (byte)0xA5;
                headerLength = 9;
                break;
            case NinebotCrypto:
                this.header[0] = 0x5A;
                this.header[1] = (byte)0xA5;
                headerLength = 13;
                break;
            case Xiaomi:
                this.header[0] = 0x55;
                this.header[1] = (byte)0xAA;
                headerLength = 6;
                break;
            case XiaomiCrypto:
                this.header[0] = 0x55;
                this.header[1] = (byte)0xAB;
                headerLength = 16;
                break;
        }
    }

    /**
     * The local buffer shadows the field; only this.buffer survives between calls.
     */
    public byte[] parse(byte[] data) {
        byte[] buffer = null;
        if (data.length > 0) {
            // A pending packet takes priority: the chunk is copied at the first unfilled offset
            // without checking for a header, and bytes beyond the missing count are dropped.
            // Completion returns the field's own array.
            if (this.buffer != null && remaining > 0) {
                int length = Math.min(data.length, remaining);
                System.arraycopy(data, 0, this.buffer, this.buffer.length - remaining, length);
                remaining -= length;
                if (remaining == 0) {
                    return this.buffer;
                }
            } else if (data.length >= 3 && data[0] == this.header[0] && data[1] == this.header[1]) {
                buffer = null;
                remaining = 0;
                // data[2] is the payload length
                int bufferSize = (data[2] & 0xFF) + headerLength;
                if (bufferSize > maxPacketSize) {
                    // Packet is bigger than we can handle in one chunk
                    int length = Math.max(0, Math.min(data.length, maxPacketSize));
                    // With maxPacketSize 20 and that 38-byte packet, 20 bytes are kept and 18
                    // remain; a following chunk of 18 or more bytes completes it.
                    remaining = bufferSize - length;
                    buffer = new byte[bufferSize];
                    this.buffer = buffer;
                    System.arraycopy(data, 0, buffer, 0, length);
                } else {
                    // Packet fits in one chunk
                    buffer = null;
                    remaining = 0;
                    this.buffer = null;
                    // The chunk is returned as received, without checking that it actually holds
                    // bufferSize bytes.
                    return data;
                }
            }
        }
        // Null means no complete packet yet: an empty chunk, a chunk without the header while
        // nothing is pending, or an unfinished packet.
        return null;
    }
}
