/*
 * Before each test, connects ScooterActivity to one Scooter object over Robolectric's Bluetooth
 * shadows, and tears it down after. Each test then posts ScooterCommand objects on the MessageBus
 * and waits for their effects to land in SettingsStore. Reads are checked against the register
 * values the Scooter starts with. Writes are checked by reading back both the store and the
 * Scooter's shfw array, and system interactions by the store's operation result. The last test
 * checks ScooterCommand's framing alone, with no link, and every other wait goes through
 * Ui.waitFor because answers come back through posts to the main looper.
 */
package sh.cfw.utility.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Ui.waitFor;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.protocol.ReadSystemSettings;
import app.util.BitUtils;
import messaging.MessageBus;
import requests.ReadProfile1PartOne;
import requests.ReadProfile1PartTwo;
import requests.ReadProfileTriggers;
import scooter.packet.ReadAdcVoltage;
import scooter.packet.ScooterCommand;
import app.firmware.DeviceConnection;
import sh.cfw.utility.R;
import standin.Scooter;
import store.SettingsStore;

// The scooter link: ScooterActivity connects to the picked scooter and the answers fill the store.
@RunWith(RobolectricTestRunner.class)
public class ScooterLinkTest {
    /**
     * The test expects the activity to fill this same store, so values left by one test are still
     * there in the next. This is why a test clears the flags it waits on before waiting.
     */
    private final SettingsStore store = SettingsStore.getInstance();
    private Scooter scooter;
    private ActivityController<ScooterActivity> controller;
    private ScooterActivity activity;

    @Before
    public void connect() {
        // advertise must run before the activity is built: it installs the connection handling for
        // this address, which the activity is then given.
        scooter = new Scooter("AA:BB:CC:00:11:22", "Scooter Pro", "pro").advertise();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScooterActivity.class)
                .putExtra("address", scooter.address).putExtra("name", scooter.name);
        controller = Robolectric.buildActivity(ScooterActivity.class, intent).setup();
        activity = controller.get();
        // No command is posted until the connection reports Paired.
        waitFor(() -> activity.link.connection.getState() == DeviceConnection.ConnectionState.Paired);
        // The link alone: the settings screen it opens for the scooter steps aside.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.scooter_fragment) != null);
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.scooter_fragment)).commitNow();
    }

    @After
    public void close() {
        // Runs the rest of the lifecycle, so each test starts from the activity and connection
        // built in connect.
        controller.pause().stop().destroy();
    }

    /**
     * The test never sees the reply itself; it waits for the reply's effect on the store.
     */
    private static void read(byte[] request, ScooterCommand.Target target) {
        MessageBus.getInstance().post(new ScooterCommand(request, ScooterCommand.Operation.ReadRegister, target));
    }

    /**
     * The body holds APP then ESC, the register, and two bytes from BitUtils.toBytes. The Scooter
     * takes bytes i and i+1 as the low and high byte of one register, so the byte order of toBytes
     * decides the value stored.
     */
    private static void write(int register, int value) {
        byte[] bytes = BitUtils.toBytes(value);
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{ScooterCommand.APP, ScooterCommand.ESC, (byte) register, bytes[0], bytes[1]},
                ScooterCommand.Operation.WriteRegister, ScooterCommand.Target.SHFW));
    }

    @Test
    public void pickingAScooterConnectsAndFillsTheStoreFromItsRegisters() {
        // The identity comes from reads made while connecting. The Scooter packs the model string
        // two bytes per register from regular 0x1A. The uid is expected to be the six words from
        // 0x10, each low byte first, so 0xA030 reads as "30A0".
        waitFor(() -> store.getDevice().getDrvInfo().equals("1.7.3"));
        assertEquals("pro", store.getDevice().getModel());
        assertEquals("30A037A13EA245A34CA453A5", store.getDevice().getUid());
        assertEquals("Scooter Pro", activity.getSupportActionBar().getTitle().toString());

        // Both flags are cleared first, so the wait below can only be met by these reads and not
        // by the ones made while connecting.
        store.generalSettingsLoaded().setValue(false);
        store.settingsUpdated().setValue(false);
        read(new ReadSystemSettings().build(), ScooterCommand.Target.SHFW);
        read(new ReadProfileTriggers().build(), ScooterCommand.Target.SHFW);
        read(new ReadProfile1PartOne().build(), ScooterCommand.Target.SHFW);
        read(new ReadProfile1PartTwo().build(), ScooterCommand.Target.SHFW);
        // The ADC voltage is read from the regular register file, not the SHFW one.
        read(new ReadAdcVoltage().build(), ScooterCommand.Target.Regular);
        waitFor(() -> store.generalSettingsLoaded().getValue() && store.settingsUpdated().getValue() && store.adcVoltage().getValue() == 3.3f);
        assertEquals(8.5f, store.wheelSize().getValue(), 0);
        assertEquals(42f, store.maxAdcVolts().getValue(), 0);
        assertEquals(185, (int) store.maxThrottleValue().getValue());
        assertEquals(1, (int) store.activeProfileTrigger().getValue());
        // The Scooter holds the Sports curve as 2000 to 8000 in 10 mA units, so the store is
        // expected to hold each value times ten.
        assertArrayEquals(new int[]{20000, 40000, 60000, 80000}, store.sportsThrottleCurve().getValue());
        assertEquals(25, (int) store.sportsSpeedLimit().getValue());
        assertEquals(40, (int) store.iqMax().getValue());
    }

    @Test
    public void aWriteFollowedByAReadReturnsTheNewValueAndKeepsOtherBits() {
        // 0xFE is entry 17 of the globals that start at 0xED, and it starts at 0, so only bits 3
        // and 7 are set. The test expects the flags on those bits to read true and the
        // neighbouring flags to stay false.
        write(0xFE, 1 << 3 | 1 << 7);
        // offset(1) is 1, so this writes register 22, which is profile 1's entry 21 and starts at
        // 0.
        write(Scooter.offset(1) + 21, 1 << 14);
        read(new ReadSystemSettings().build(), ScooterCommand.Target.SHFW);
        read(new ReadProfile1PartTwo().build(), ScooterCommand.Target.SHFW);
        waitFor(() -> store.keySwitchUsage().getValue() && store.autohold().getValue());
        assertTrue(store.spoofBleVersion().getValue());
        assertFalse(store.spoofBmsVersion().getValue());
        assertFalse(store.autoholdBeeps().getValue());
        // The Scooter stores the written word whole.
        assertEquals(1 << 14, scooter.shfw[Scooter.offset(1) + 21]);
    }

    @Test
    public void systemInteractionsReportDoneOrFailed() {
        // offset(1)+19 is 20. Marking it with 9 lets the copy be seen at offset(3)+19, which is 1
        // + 59*2 + 19 = 138.
        scooter.shfw[Scooter.offset(1) + 19] = 9;
        // 2 is a value neither answer gives, so the wait ends only on this command's reply.
        store.operationResult().setValue(2);
        // The third byte, 54, lands where the Scooter reads the register and selects copy profile.
        // After a 0 byte come the source, 1, and the target, 3; the reply 0 means done.
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{62, 32, 54, 0, 1, 3}, ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
        waitFor(() -> store.operationResult().getValue() == 0);
        assertEquals(9, scooter.shfw[Scooter.offset(3) + 19]);

        store.operationResult().setValue(2);
        // Copying profile 2 onto itself is refused, so the answer is 1.
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{62, 32, 54, 0, 2, 2}, ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
        waitFor(() -> store.operationResult().getValue() == 1);
    }

    @Test
    public void framesCarryALengthAndAChecksumThatRefuseACorruptByte() {
        // frame() puts the 0x5A 0xA5 header first, then the data length, 2. After that come the
        // two address bytes, the command byte 0x63, the register and the data.
        byte[] frame = new ScooterCommand(new byte[]{62, 32, (byte) 0xB2, 2, 0}, ScooterCommand.Operation.WriteRegister, ScooterCommand.Target.SHFW).frame();
        // The checksum sums the bytes from length to data: 2+0x3E+0x20+0x63+0xB2+2+0 = 0x177.
        // 0xFFFF minus that is 0xFE88, written low byte first.
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 2, 0x3E, 0x20, 0x63, (byte) 0xB2, 2, 0, (byte) 0x88, (byte) 0xFE}, frame);
        assertTrue(ScooterCommand.isValid(frame));
        // Changing a data byte from 2 to 3 raises the sum to 0x178, so the stored checksum no
        // longer matches.
        frame[7] = 3;
        assertFalse(ScooterCommand.isValid(frame));
        // The length byte claims 5 data bytes, which the remaining bytes cannot hold, so the frame
        // is refused.
        assertFalse(ScooterCommand.isValid(new byte[]{0x5A, (byte) 0xA5, 5, 0x3E, 0x20, 0x63, (byte) 0xB2, 0, 0}));
    }
}
