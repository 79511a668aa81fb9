/*
 * Calls each DistribApi fetch against a running WebServer and checks the value it returns. It then
 * checks that fetches give null once the server is stopped, and that APICrypto's encoding decrypts
 * back to the same text.
 */
package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sh.cfw.utility.classes.APICrypto;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class DistribApiTest {
    @Test
    public void eachFetchReturnsWhatTheServiceComputed() throws Exception {
        WebServer.start();
        byte[] zip = DistribApi.fetchRelease("UID1", "pro", "shfw", "stm");
        // The release bytes are a zip that FirmwarePackage must accept, and its firmware data is
        // text built from the version, device and platform that were asked for.
        FirmwarePackage firmware = new FirmwarePackage(new ZipInputStream(new ByteArrayInputStream(zip)), "SHFW");
        assertTrue(firmware.valid);
        assertArrayEquals("SHFW 3.4 for pro on stm".getBytes(StandardCharsets.UTF_8), firmware.firmwareData);

        assertEquals("1.7.3: original firmware", DistribApi.fetchChangelog("UID1", "pro", "stock", "stm"));
        assertEquals("27", DistribApi.fetchAppVersion("UID1", "pro"));
        assertEquals("1.1.9", DistribApi.fetchFirmwareVersion("UID1", "max"));
        assertEquals(4, DistribApi.fetchPlatforms("UID1").length());
        assertEquals("[\"shfw\",\"stock\"]", DistribApi.fetchReleaseList("UID1", "pro", "stm"));
        // There is no changelog for this device, release and platform, and the fetch returns null
        // instead of throwing.
        assertNull(DistribApi.fetchChangelog("UID1", "pro", "shfw", "gd"));
    }

    @Test
    public void anUnreachableServiceGivesNull() {
        // With the server stopped, each fetch gives null rather than an exception.
        WebServer.stop();
        assertNull(DistribApi.fetchAppVersion("UID1", "pro"));
        assertNull(DistribApi.fetchPlatforms("UID1"));
    }

    @Test
    public void theEncodingIsReversibleAndFreshEachTime() throws Exception {
        APICrypto crypto = new APICrypto();
        String request = "{\"uid\":\"UID1\",\"dev\":\"pro\"}";
        assertEquals(request, crypto.decrypt(crypto.encrypt(request)));
        // Encrypting the same request twice gives different text, yet each result decrypts back to
        // the request.
        assertTrue(!crypto.encrypt(request).equals(crypto.encrypt(request)));
    }
}
