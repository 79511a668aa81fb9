/*
 * Builds firmware zips in memory and checks that FirmwarePackage accepts one only when every part
 * listed in info.json is present and matches its MD5. This must hold whether the entries are
 * stored or deflated. zip() writes info.json with an installer flag and three hashes, then the
 * encrypted firmware, the encrypted installer and, optionally, the plain installer.
 */
package app.firmware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class FirmwarePackageTest {
    private static final byte[] FIRMWARE = {1, 2, 3, 4, 5};
    private static final byte[] INSTALLER_BIN = {6, 7, 8};
    private static final byte[] INSTALLER_ENC = {9, 10};

    private static String md5(byte[] data) throws Exception {
        // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
        // Without the padding, a digest starting with 0x0f would lose its first zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static ZipInputStream zip(String firmwareMd5, boolean withInstallerBin, boolean stored) throws Exception {
        // LinkedHashMap keeps insertion order, so info.json is always written as the first entry.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // firmwareMd5 is passed in so a test can put a wrong hash here, while the installer hashes
        // always match.
        entries.put("info.json", ("{\"hasInstaller\":true,\"md5\":{\"firmware\":\"" + firmwareMd5
                + "\",\"installer_bin\":\"" + md5(INSTALLER_BIN) + "\",\"installer_enc\":\""
                + md5(INSTALLER_ENC) + "\"}}").getBytes());
        entries.put("FIRM.bin.enc", FIRMWARE);
        entries.put("INST.bin.enc", INSTALLER_ENC);
        if (withInstallerBin) {
            entries.put("INST.bin", INSTALLER_BIN);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                // Stored entries carry their size up front; deflated ones give it only after their
                // data, in a data descriptor.
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                if (stored) {
                    CRC32 crc = new CRC32();
                    crc.update(entry.getValue());
                    // A stored entry must have its size and CRC set before putNextEntry, or
                    // ZipOutputStream throws.
                    zipEntry.setMethod(ZipEntry.STORED);
                    zipEntry.setSize(entry.getValue().length);
                    zipEntry.setCrc(crc.getValue());
                }
                out.putNextEntry(zipEntry);
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void acceptsMatchingMd5sAndRefusesAWrongOneOrAMissingInstallerPart() throws Exception {
        assertTrue(new FirmwarePackage(zip(md5(FIRMWARE), true, true), "fw").valid);
        assertTrue(new FirmwarePackage(zip(md5(FIRMWARE), true, false), "fw").valid);
        // The installer's hash given as the firmware's hash does not match the firmware bytes.
        assertFalse(new FirmwarePackage(zip(md5(INSTALLER_BIN), true, true), "fw").valid);
        // hasInstaller is true but INST.bin is left out.
        assertFalse(new FirmwarePackage(zip(md5(FIRMWARE), false, true), "fw").valid);
        // A null stream gives an invalid package rather than an exception.
        assertFalse(new FirmwarePackage(null, "fw").valid);
    }
}
