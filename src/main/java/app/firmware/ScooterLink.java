/*
 * Runs one scooter connection through a fixed chain of GATT callbacks: connect, service discovery,
 * enabling TX notifications, then starting the writer thread and registering the queue with the
 * MessageBus. The writer drains that queue one command at a time, pacing chunks with the written
 * latch and holding the next command on the answered latch until a reply comes. Replies are
 * reassembled, checked and handed to decode, which spreads register values over the SettingsStore
 * with postValue, since the callbacks aren't on the main thread.
 */
package app.firmware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.util.HexUtils;
import app.util.PacketParser;
import app.util.SignalLatch;
import messaging.MessageBus;
import requests.ReadDeviceInfo;
import scooter.packet.ScooterCommand;
import store.SettingsStore;

/**
 * The link to the scooter: a BLE GATT client on the Nordic UART service. Commands from the bus are
 * framed, written in chunks of 20 bytes one after the other, and reads and system interactions wait
 * for their answer; answers are reassembled and decoded by register into the store.
 */
public class ScooterLink extends BluetoothGattCallback {
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The phone writes frames to RX; the scooter notifies answers on TX.
     */
    public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Frames longer than this go out as several writes.
     */
    public static final int CHUNK = 20;

    private final Context context;
    private final BluetoothDevice bluetoothDevice;
    public final DeviceConnection connection;
    private final PacketParser parser = new PacketParser(ScooterProtocols.ProtocolType.Ninebot, CHUNK);
    private final SignalLatch written = new SignalLatch(false);
    /**
     * Signalled after each decoded ESC answer; reset once per command by the writer.
     */
    private final SignalLatch answered = new SignalLatch(false);
    private final BlockingQueue<ScooterCommand> queue = new LinkedBlockingQueue<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    /**
     * Started in onDescriptorWrite; disconnect interrupts it.
     */
    private Thread writer;
    // Runs once the scooter has told what it is: the screens can ask it for their settings then.
    private Runnable onReady;

    public ScooterLink(Context context, BluetoothDevice bluetoothDevice, Runnable onReady) {
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
        this.onReady = onReady;
        this.connection = new DeviceConnection(SettingsStore.getInstance().getDevice());
    }

    public void connect() {
        // Set before connectGatt, so a fast Connected callback can't be overwritten by it.
        connection.setState(DeviceConnection.ConnectionState.PendingConnection);
        gatt = bluetoothDevice.connectGatt(context, false, this);
    }

    public void disconnect() {
        // Clearing the bus first drops later commands instead of queuing them for a stopped
        // writer.
        MessageBus.getInstance().setHandler(null);
        if (writer != null) {
            // Ends writeCommands through its InterruptedException catch, at the latest at its next
            // take.
            writer.interrupt();
        }
        if (gatt != null) {
            gatt.close();
        }
        connection.setState(DeviceConnection.ConnectionState.Disconnected);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connection.setState(DeviceConnection.ConnectionState.Connected);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connection.setState(DeviceConnection.ConnectionState.Disconnected);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(UART_SERVICE);
        // Without the UART service the setup stops: no notifications, no writer, and the state
        // stays Connected.
        if (service == null) {
            return;
        }
        rx = service.getCharacteristic(UART_RX);
        BluetoothGattCharacteristic tx = service.getCharacteristic(UART_TX);
        // The descriptor write's completion, in onDescriptorWrite, continues the setup.
        gatt.setCharacteristicNotification(tx, true);
        gatt.writeDescriptor(tx.getDescriptor(CLIENT_CONFIG), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    // Notifications are on: the link is ready for commands, and first learns what the scooter is.
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        connection.setState(DeviceConnection.ConnectionState.Paired);
        // The handler must be set before the first post, since the bus drops commands while it has
        // none.
        writer = new Thread(this::writeCommands, "scooter-link");
        writer.start();
        MessageBus.getInstance().setHandler(queue::add);
        // Its answer fills the DeviceInfo and triggers onReady in onCharacteristicChanged.
        MessageBus.getInstance().post(new ScooterCommand(new ReadDeviceInfo().build(),
                ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.Regular));
    }

    /**
     * A 27-byte frame goes out as bytes 0 to 19, then 20 to 26, each waiting for
     * onCharacteristicWrite; reads and system interactions then also wait for their answer before
     * the next take.
     */
    private void writeCommands() {
        try {
            while (true) {
                ScooterCommand command = queue.take();
                byte[] frame = command.frame();
                // Reset per command, not per chunk, so a leftover signal from an earlier answer
                // can't release this command's wait.
                answered.reset();
                for (int start = 0; start < frame.length; start += CHUNK) {
                    // Reset before writing: the write can complete inside writeCharacteristic.
                    written.reset();
                    gatt.writeCharacteristic(rx, Arrays.copyOfRange(frame, start, Math.min(frame.length, start + CHUNK)),
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    written.await(1000);
                }
                // Register writes wait for no answer.
                if (command.operation != ScooterCommand.Operation.WriteRegister) {
                    answered.await(2000);
                }
            }
        } catch (InterruptedException e) {
            // disconnected
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        written.signal();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // A null result is skipped; only a valid packet whose byte 3 is ScooterCommand.ESC is
        // decoded, with byte 5 as the command, byte 6 as the unsigned first register, and the
        // bytes from 7 up to the last two as data.
        byte[] packet = parser.parse(value);
        if (packet != null && ScooterCommand.isValid(packet) && packet[3] == ScooterCommand.ESC) {
            decode(packet[5], packet[6] & 0xFF, Arrays.copyOfRange(packet, 7, packet.length - 2));
            // Signalled after decode, so the writer's next command follows the posted values.
            answered.signal();
            // Only the regular read starting at 0x10, the device-info answer, runs onReady; it
            // runs on the main thread, and the field is cleared so it runs once.
            if (onReady != null && packet[5] == ScooterCommand.commandByte(ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.Regular)
                    && packet[6] == 0x10) {
                new Handler(Looper.getMainLooper()).post(onReady);
                onReady = null;
            }
        }
    }

    // Puts an answer into the store: read answers by register, a system interaction's result.
    static void decode(byte command, int first, byte[] data) {
        SettingsStore store = SettingsStore.getInstance();
        // A system interaction carries just a result: the first data byte, or 1 when there is
        // none.
        if (command == ScooterCommand.commandByte(ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW)) {
            store.operationResult().postValue(data.length > 0 ? data[0] & 0xFF : 1);
            return;
        }
        boolean shfw = command == ScooterCommand.commandByte(ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.SHFW);
        // Register 18 with 34 data bytes gives last = 18 + 17 - 1 = 34.
        int last = first + data.length / 2 - 1;
        // A profile's registers: o+0 to o+33 with o = 1, 60 or 119. Reading one makes it the edited profile.
        boolean profile = shfw && first < 0xB2;
        // The first register alone picks the profile: 77 gives profile 2 and offset 60, so
        // register 77 is o+17.
        int edited = first < 60 ? 1 : first < 119 ? 2 : 3;
        int offset = 1 + 59 * (edited - 1);
        if (profile) {
            store.editingProfile().postValue(edited);
        }
        // In register order: o+0 to o+3 eco, o+4 to o+7 drive, o+8 to o+11 sports, o+12 to o+15
        // brake.
        MutableLiveData<int[]>[] curves = new MutableLiveData[]{store.ecoThrottleCurve(), store.driveThrottleCurve(),
                store.sportsThrottleCurve(), store.brakeCurve()};
        // Filled per curve and posted after the loop, so each curve gets one update with all its
        // points.
        int[][] points = new int[4][];
        // Two bytes per register, low byte first; a trailing odd byte is ignored.
        for (int i = 0; i + 1 < data.length; i += 2) {
            int register = first + i / 2;
            int b0 = data[i] & 0xFF;
            int b1 = data[i + 1] & 0xFF;
            if (!shfw) {
                decodeRegular(store, register, b0, b1, data, i);
            } else if (profile && register - offset < 16) {
                // Register 66 in profile 2 is o+6: curve 1, drive, point 2; bytes 0x2C 0x01 give
                // 300, stored as 3000 mA.
                int curve = (register - offset) / 4;
                if (points[curve] == null) {
                    // A copy of the current points keeps those not in this answer and leaves the
                    // array observers hold unchanged.
                    points[curve] = curves[curve].getValue().clone();
                }
                // The scooter keeps a point in units of 10 mA.
                points[curve][(register - offset) % 4] = (b0 | b1 << 8) * 10;
            } else if (profile) {
                // Registers from o+16 on go by their position in the profile, so one switch serves
                // all three profiles.
                decodeProfile(store, register - offset, b0, b1);
            } else {
                decodeGlobal(store, register, b0, b1, data, i);
            }
        }
        for (int curve = 0; curve < 4; curve++) {
            if (points[curve] != null) {
                curves[curve].postValue(points[curve]);
            }
        }
        // Only an answer reaching o+33, the profile's last register, marks it updated: part two of
        // a profile read, not part one.
        if (profile && last >= offset + 33) {
            store.profileUpdated().postValue(true);
            store.settingsUpdated().postValue(true);
        }
        // Each loaded flag needs its register inside the answer's range: 0xB2 for triggers, 0xFE
        // for system settings.
        if (shfw && first <= 0xB2 && last >= 0xB2) {
            store.profileTriggersLoaded().postValue(true);
        }
        if (shfw && first <= 0xFE && last >= 0xFE) {
            store.generalSettingsLoaded().postValue(true);
        }
    }

    private static void decodeRegular(SettingsStore store, int register, int b0, int b1, byte[] data, int i) {
        int value = b0 | b1 << 8;
        switch (register) {
            case 0x10:
                // Twelve bytes from here cover 0x10 to 0x15; registers 0x11 to 0x15 then reach
                // default.
                store.getDevice().setUid(HexUtils.toHex(Arrays.copyOfRange(data, i, Math.min(data.length, i + 12))));
                break;
            case 0x16:
                store.getDevice().setDrvInfo(version(value));
                break;
            case 0x17:
                store.getDevice().setBleInfo(version(value));
                break;
            case 0x18:
                store.getDevice().setBmsInfo(version(value));
                break;
            case 0x19:
                store.getDevice().setModelId(value);
                store.modelId().postValue(value);
                break;
            case 0x1A:
                // Registers 0x1A to 0x1D as text; trim also drops NUL padding, since it strips
                // every char at or below space.
                store.getDevice().setModel(new String(data, i, Math.min(8, data.length - i)).trim());
                break;
            case 0x1E:
                // Hundredths of a volt: 4200 gives 42.0.
                store.adcVoltage().postValue(value / 100f);
                break;
            default:
                break;
        }
    }

    /**
     * The three low nibbles as digits: 0x0152 gives 1.5.2; bits 12 to 15 are dropped.
     */
    private static String version(int value) {
        return (value >> 8 & 0xF) + "." + (value >> 4 & 0xF) + "." + (value & 0xF);
    }

    /**
     * The k-th flag gets bit firstBit + k, and a null skips its bit: firstBit 1 with value 0x0006
     * sets the first two flags true and the rest false.
     */
    private static void bits(int value, int firstBit, MutableLiveData<?>... flags) {
        for (int bit = 0; bit < flags.length; bit++) {
            if (flags[bit] != null) {
                ((MutableLiveData<Boolean>) flags[bit]).postValue((value >> (firstBit + bit) & 1) == 1);
            }
        }
    }

    private static void decodeGlobal(SettingsStore store, int register, int b0, int b1, byte[] data, int i) {
        int value = b0 | b1 << 8;
        switch (register) {
            case 0xB2: store.activeProfileTrigger().postValue(value); break;
            case 0xB3: store.bootProfile().postValue(value); break;
            case 0xB4: store.bootBrakeProfile().postValue(value); break;
            case 0xB5: store.bootThrottleProfile().postValue(value); break;
            case 0xB6: store.bootThrottleBrakeProfile().postValue(value); break;
            case 0xB7: store.brakeButtonProfile().postValue(value); break;
            case 0xB8: store.brakeDoubleButtonProfile().postValue(value); break;
            case 0xB9: store.brakeThrottleProfile().postValue(value); break;
            case 0xBA:
                // 0xBA to 0xBD form one 64-bit value with data[i] as the lowest byte: bytes 01 02
                // then zeros give 0x0201.
                long sequence = 0;
                for (int b = Math.min(data.length, i + 8) - 1; b >= i; b--) {
                    sequence = sequence << 8 | (data[b] & 0xFF);
                }
                store.leverSequence().postValue(sequence);
                break;
            case 0xED:
                store.globalFlags().postValue(value);
                bits(value, 0, store.noErrorRaising(), store.bmsTempErrors(), store.bmsGeneralErrors(), store.motorTempErrors(),
                        store.motorGeneralErrors(), store.escTempErrors(), store.escGeneralErrors(), store.throttleBrakeErrors());
                break;
            case 0xF1: store.pwmFrequency().postValue(value); break;
            // Pairs put one setting in each byte, b0 first.
            case 0xF2: store.speedControlKd().postValue(b0); store.speedControlLowerLimit().postValue(b1); break;
            case 0xF3: store.speedControlKp().postValue(b0); store.speedControlKi().postValue(b1); break;
            case 0xF4: store.minBrakeValue().postValue(b0); store.maxBrakeValue().postValue(b1); break;
            case 0xF5: store.minThrottleValue().postValue(b0); store.maxThrottleValue().postValue(b1); break;
            case 0xF6: store.taillightBrightness().postValue(value); break;
            case 0xF7: store.autoShutdownIdle().postValue(value); break;
            case 0xF8: store.autoShutdownLocked().postValue(value); break;
            // Tenths: 85 gives 8.5.
            case 0xF9: store.wheelSize().postValue(value / 10f); break;
            case 0xFA: store.bmsEmuBatteryConfig().postValue(value); break;
            case 0xFB: store.maxAdcVolts().postValue(value / 100f); break;
            case 0xFC: store.bmsEmuBatteryCapacity().postValue(value); break;
            case 0xFD:
                // Offset bytes: b0 30 gives 3.00, b1 60 gives 4.20.
                store.bmsEmuMinCellVoltage().postValue((b0 + 270) / 100f);
                store.bmsEmuMaxCellVoltage().postValue((b1 + 360) / 100f);
                break;
            case 0xFE:
                store.systemFlags().postValue(value);
                // Bit 0 isn't decoded, and the null skips bit 5.
                bits(value, 1, store.noChargingMode(), store.spoofBmsVersion(), store.spoofBleVersion(), store.switchOffMotorNoInput(),
                        null, store.brakeLightOnThrottleRelease(), store.keySwitchUsage(), store.newMaxMotors());
                break;
            default:
                break;
        }
    }

    private static void decodeProfile(SettingsStore store, int offset, int b0, int b1) {
        int value = b0 | b1 << 8;
        // offset is the position within the profile; 0 to 15 are the curves handled in decode.
        switch (offset) {
            // b1 15 gives a current raising of 1500.
            case 16: store.sportsSpeedLimit().postValue(b0); store.sportsCurrentRaising().postValue(b1 * 100f); break;
            case 17: store.driveSpeedLimit().postValue(b0); store.driveCurrentRaising().postValue(b1 * 100f); break;
            case 18: store.ecoSpeedLimit().postValue(b0); store.ecoCurrentRaising().postValue(b1 * 100f); break;
            case 19: store.motorStartSpeed().postValue(b0); store.brakeBoost().postValue(b1); break;
            case 20: store.brakeLightFrequency().postValue(b0); store.brakeLightMode().postValue(b1); break;
            case 21:
                store.profileFlags().postValue(value);
                bits(value, 0, store.swapButtonFunction(), store.noPowerBeep(), store.alwaysOnHeadlight(), store.alwaysActiveBrake(),
                        store.sModeOnly(), store.ecoSpeedBased(), store.driveSpeedBased(), store.sportsSpeedBased(),
                        store.forceSpeedBasedCc(), store.incDecCc(), store.useThrottlePositionInSpeedBased(), store.fwkSport(),
                        store.fwkDrive(), store.fwkEco(), store.autohold(), store.autoholdBeeps());
                break;
            case 22: store.idleDashData().postValue(b0); store.mainDashData().postValue(b1); break;
            case 23: store.altDashData().postValue(b0); store.batteryBarData().postValue(b1); break;
            case 24: store.ccMode().postValue(b0); store.ccBeep().postValue(b1); break;
            case 25: store.ccDelay().postValue(b0); store.ccBeepOff().postValue(b1); break;
            case 26: store.initMode().postValue(b0); store.profileBeepType().postValue(b1); break;
            case 27: store.brakeMinSpeed().postValue(b0); store.brakeOvershootCurrent().postValue(b1); break;
            case 28:
                // One byte, two scales: 25 gives 25.0 and 2.5.
                store.speedChangeTime().postValue((float) b0);
                store.increaseTime().postValue(b0 / 10f);
                store.autoBraking().postValue(b1);
                break;
            case 29: store.fwkMinSpeed().postValue(b0); store.fwkInitCurrent().postValue(b1); break;
            case 30: store.fwkVarCurrent().postValue(b0 * 10); store.fwkVarCurrentPairedValue().postValue(b1); break;
            case 31: store.idMax().postValue(b0); store.iqMax().postValue(b1); break;
            case 32: store.iqCompensation().postValue(b0); store.accelerationBoost().postValue(b1); break;
            case 33:
                store.featureFlags().postValue(value);
                bits(value, 0, store.overmodulationSports(), store.overmodulationDrive(), store.overmodulationEco(),
                        store.dpcSmootheningOff(), store.fwkAuto(), store.negativeStartSpeed());
                break;
            default:
                break;
        }
    }
}
