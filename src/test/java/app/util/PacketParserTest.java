/*
 * Checks that PacketParser returns a Ninebot packet only once all its bytes have arrived, whether
 * in one chunk or in several. It returns null for chunks that do not start with the header.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import app.firmware.ScooterProtocols;

public class PacketParserTest {
    // A Ninebot packet: header, payload length, then length + 7 more bytes.
    private static byte[] packet(int payloadLength) {
        // Two header bytes, one length byte, the payload and six more bytes, so packet(4) is 13
        // bytes and packet(30) is 39.
        byte[] packet = new byte[payloadLength + 9];
        packet[0] = 0x5A;
        packet[1] = (byte) 0xA5;
        packet[2] = (byte) payloadLength;
        for (int i = 3; i < packet.length; i++) {
            // Each byte holds its own index, so a misplaced or dropped byte changes the array.
            packet[i] = (byte) i;
        }
        return packet;
    }

    @Test
    public void returnsAWholePacketFromOneChunk() {
        byte[] packet = packet(4);
        assertArrayEquals(packet, new PacketParser(ScooterProtocols.ProtocolType.Ninebot, 20).parse(packet));
    }

    @Test
    public void reassemblesAPacketFromSeveralChunks() {
        PacketParser parser = new PacketParser(ScooterProtocols.ProtocolType.Ninebot, 20);
        byte[] packet = packet(30);
        // The 39 bytes arrive as 20, 15 and 4, so the first two chunks leave the packet incomplete
        // and yield null.
        assertNull(parser.parse(Arrays.copyOfRange(packet, 0, 20)));
        assertNull(parser.parse(Arrays.copyOfRange(packet, 20, 35)));
        assertArrayEquals(packet, parser.parse(Arrays.copyOfRange(packet, 35, 39)));
    }

    @Test
    public void dropsAChunkWithoutTheHeader() {
        PacketParser parser = new PacketParser(ScooterProtocols.ProtocolType.Ninebot, 20);
        byte[] packet = packet(4);
        // Only the first header byte is changed, yet the whole chunk is rejected.
        packet[0] = 0x55;
        assertNull(parser.parse(packet));
        assertNull(parser.parse(new byte[0]));
    }
}
