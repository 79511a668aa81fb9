/*
 * Unpacks a firmware zip and checks its contents. The constructor walks every entry once: it reads
 * info.json for the expected MD5 values and the hasInstaller flag, and copies the firmware and
 * installer blobs into memory. It then compares each blob's MD5 with info.json. The result is the
 * public valid flag, which callers must check first, since the byte arrays may be null or
 * unverified when it is false. The stream is always closed.
 */
package app.firmware;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class FirmwarePackage {
    public byte[] firmwareData;

    public byte[] installerEncData;
    public byte[] installerBinData;

    private String firmwareMd5;
    private String installerEncMd5;
    private String installerBinMd5;

    public String label;

    public boolean hasInstaller;

    /**
     * Starts true and only ever changes to false; any failed step leaves it false.
     */
    public boolean valid = true;

    public FirmwarePackage(ZipInputStream zip, String label) {
        try {
            if (zip == null) {
                valid = false;
                return;
            }

            // A null label leaves the field null.
            if (label != null) {
                this.label = label;
            }

            ZipEntry entry;

            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals("info.json")) {
                    // The reader is not closed, since that would close the zip. It hits end of
                    // input at the end of this entry, so only info.json is read.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zip));

                    StringBuilder stringBuilder = new StringBuilder();

                    Boolean firstLine = true;
                    String currentLine;

                    // Lines are rejoined with newline separators and no trailing newline before
                    // JSON parsing.
                    while ((currentLine = bufferedReader.readLine()) != null) {
                        if (firstLine) {
                            stringBuilder.append(currentLine);
                            firstLine = false;
                        } else {
                            stringBuilder.append("\n").append(currentLine);
                        }
                    }

                    JSONObject infoJson = new JSONObject(stringBuilder.toString());
                    hasInstaller = infoJson.getBoolean("hasInstaller");
                    JSONObject md5s = infoJson.getJSONObject("md5");

                    firmwareMd5 = md5s.getString("firmware");

                    // Installer hashes are required only when hasInstaller is true; otherwise
                    // installer entries are still read but never checked.
                    if (hasInstaller) {
                        installerBinMd5 = md5s.getString("installer_bin");
                        installerEncMd5 = md5s.getString("installer_enc");
                    }
                }

                if (entry.getName().equals("FIRM.bin.enc")) {
                    int size = (int) entry.getSize();

                    // getSize returns -1 when the header holds no size. readAll then fills the
                    // array, and the loop below is skipped because size is negative.
                    firmwareData = size < 0 ? readAll(zip) : new byte[size];
                    int offset = 0;
                    while (offset < size) {
                        offset += zip.read(firmwareData, offset, size - offset);
                    }
                }

                if (entry.getName().equals("INST.bin.enc")) {
                    int size = (int) entry.getSize();

                    installerEncData = size < 0 ? readAll(zip) : new byte[size];
                    int offset = 0;
                    while (offset < size) {
                        offset += zip.read(installerEncData, offset, size - offset);
                    }
                }

                if (entry.getName().equals("INST.bin")) {
                    int size = (int) entry.getSize();

                    installerBinData = size < 0 ? readAll(zip) : new byte[size];
                    int offset = 0;
                    while (offset < size) {
                        offset += zip.read(installerBinData, offset, size - offset);
                    }
                }

            }

            // Checks run after the loop, so entries may appear in any order. A missing firmware
            // entry makes the package invalid. A missing info.json does too, because firmwareMd5
            // stays null and cannot equal a digest.
            if (firmwareData == null || !valid) {
                valid = false;
            } else {
                MessageDigest fwMd5 = MessageDigest.getInstance("MD5");
                fwMd5.update(firmwareData);

                // The digest is lowercased before an exact comparison, so info.json must list MD5
                // values in lowercase hex.
                if (!toHex(fwMd5.digest()).toLowerCase().equals(firmwareMd5)) {
                    valid = false;
                }
            }

            if (hasInstaller) {
                // The !valid test skips hashing once an earlier check has failed.
                if (installerBinData == null || !valid) {
                    valid = false;
                } else {
                    MessageDigest installerBinMd5 = MessageDigest.getInstance("MD5");
                    installerBinMd5.update(installerBinData);

                    if (!toHex(installerBinMd5.digest()).toLowerCase().equals(this.installerBinMd5)) {
                        valid = false;
                    }
                }

                if (installerEncData == null || !valid) {
                    valid = false;
                } else {
                    MessageDigest installerEncMd5 = MessageDigest.getInstance("MD5");
                    installerEncMd5.update(installerEncData);

                    if (!toHex(installerEncMd5.digest()).toLowerCase().equals(this.installerEncMd5)) {
                        valid = false;
                    }
                }
            }
        } catch (Exception e) {
            valid = false;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // An entry written with a data descriptor gives no size up front (-1): it is read to its end.
    private static byte[] readAll(ZipInputStream zip) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // ZipInputStream returns -1 at the end of the current entry, so only this entry's bytes
        // are collected.
        while ((read = zip.read(buffer)) != -1) {
            data.write(buffer, 0, read);
        }
        return data.toByteArray();
    }

    private final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public String toHex(byte[] input) {
        // Each byte becomes two uppercase hex digits, high nibble first: 0x3A gives "3A", and a
        // 16-byte MD5 gives 32 characters.
        char[] output = new char[input.length * 2];

        for (int i = 0; i < input.length; i += 1) {
            output[i * 2] = HEX_DIGITS[(input[i] & 0xff) >>> 4];
            output[i * 2 + 1] = HEX_DIGITS[(input[i] & 0x0f)];
        }

        return new String(output);
    }
}
