package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import app.firmware.ScooterLink;
import app.firmware.ScooterProtocols;
import app.util.PacketParser;
import scooter.packet.ScooterCommand;

/**
 * Stand-in for the scooter (a device): a BLE peripheral on the Nordic UART service, played through
 * Robolectric's Bluetooth shadows. It holds a register file, the SHFW's (globals and three profiles)
 * and the stock firmware's, applies writes, answers reads from what it holds, and carries out copy
 * profile (54), reset profile (55) and reset all (56), answering 0 when done and 1 when refused.
 */
public class Scooter {
    // A profile's registers o+0 to o+33: the Eco, Drive, Sports and brake curves (10 mA units), then the settings.
    public static final int[] PROFILE_DEFAULTS = {1000, 2000, 3000, 4000, 1500, 3000, 4500, 6000, 2000, 4000, 6000, 8000,
            500, 1000, 1500, 2000, 25 | 10 << 8, 20 | 8 << 8, 15 | 5 << 8, 5, 20 | 1 << 8, 0, 8 << 8, 2, 1 << 8, 5 | 1 << 8,
            1 | 1 << 8, 3 | 55 << 8, 7 | 5 << 8, 20 | 10 << 8, 5, 30 | 40 << 8, 10, 0};
    public final int[] shfw = new int[256];
    public final int[] regular = new int[256];
    public final String address;
    public final String name;
    private final PacketParser parser = new PacketParser(ScooterProtocols.ProtocolType.Ninebot, ScooterLink.CHUNK);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;

    public Scooter(String address, String name, String model) {
        this.address = address;
        this.name = name;
        resetAll();
        byte[] code = Arrays.copyOf(model.getBytes(), 8);
        for (int i = 0; i < 6; i++) {
            regular[0x10 + i] = 0x30 + 7 * i | (0xA0 + i) << 8;
        }
        regular[0x16] = 0x0173;
        regular[0x17] = 0x0129;
        regular[0x18] = 0x0115;
        regular[0x19] = 1;
        for (int i = 0; i < 4; i++) {
            regular[0x1A + i] = (code[2 * i] & 0xFF) | (code[2 * i + 1] & 0xFF) << 8;
        }
        regular[0x1E] = 330;
    }

    // Switches Bluetooth on, grants the app its Bluetooth permissions and makes the scooter findable.
    public Scooter advertise() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        byte[] nameBytes = name.getBytes();
        ByteArrayOutputStream advertising = new ByteArrayOutputStream();
        advertising.write(nameBytes.length + 1);
        advertising.write(0x09);
        advertising.write(nameBytes, 0, nameBytes.length);
        advertising.write(17);
        advertising.write(0x07);
        byte[] uuid = new byte[16];
        long low = ScooterLink.UART_SERVICE.getLeastSignificantBits();
        long high = ScooterLink.UART_SERVICE.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (low >> (8 * i));
            uuid[8 + i] = (byte) (high >> (8 * i));
        }
        advertising.write(uuid, 0, 16);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertising.toByteArray()), -50, System.nanoTime()));
        return this;
    }

    public void resetAll() {
        for (int profile = 1; profile <= 3; profile++) {
            resetProfile(profile);
        }
        Arrays.fill(shfw, 0xB2, 0xBE, 0);
        shfw[0xB2] = 1;
        int[] globals = {0, 0, 0, 0, 16, 5 | 10 << 8, 30 | 50 << 8, 40 | 180 << 8, 40 | 185 << 8, 50, 10, 60, 85, 0, 4200, 7800, 30 | 60 << 8, 0};
        System.arraycopy(globals, 0, shfw, 0xED, globals.length);
    }

    private void resetProfile(int profile) {
        System.arraycopy(PROFILE_DEFAULTS, 0, shfw, offset(profile), PROFILE_DEFAULTS.length);
    }

    public static int offset(int profile) {
        return 1 + 59 * (profile - 1);
    }

    private void connect(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(ScooterLink.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(ScooterLink.UART_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(ScooterLink.UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(ScooterLink.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(tx);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Peer());
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
    }

    // Sits in front of the app's callback: sees each chunk the app writes, forwards everything.
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = parser.parse(shadowOf(gatt).getLatestWrittenBytes());
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (frame != null && ScooterCommand.isValid(frame)) {
                byte[] answer = answer(frame[5], frame[6] & 0xFF, Arrays.copyOfRange(frame, 7, frame.length - 2));
                if (answer != null) {
                    notifyApp(answer);
                }
            }
        }
    }

    // Sends a frame to the app in chunks, each as a phone's Bluetooth stack delivers it: later, on the main thread.
    private void notifyApp(byte[] frame) {
        for (int start = 0; start < frame.length; start += ScooterLink.CHUNK) {
            byte[] chunk = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + ScooterLink.CHUNK));
            new Handler(Looper.getMainLooper()).post(() -> {
                tx.setValue(chunk);
                app.onCharacteristicChanged(gatt, tx, chunk);
            });
        }
    }

    // What the scooter does with a command; the answer frame, or null for a write.
    byte[] answer(byte command, int register, byte[] data) {
        boolean isShfw = command == ScooterCommand.commandByte(ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.SHFW)
                || command == ScooterCommand.commandByte(ScooterCommand.Operation.WriteRegister, ScooterCommand.Target.SHFW);
        int[] registers = isShfw ? shfw : regular;
        if (command == ScooterCommand.commandByte(ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW)) {
            return reply(command, register, new byte[]{(byte) (interact(register, data) ? 0 : 1)});
        }
        if (command == ScooterCommand.commandByte(ScooterCommand.Operation.ReadRegister, isShfw ? ScooterCommand.Target.SHFW : ScooterCommand.Target.Regular)) {
            byte[] values = new byte[data[0] & 0xFF];
            for (int i = 0; i + 1 < values.length; i += 2) {
                values[i] = (byte) registers[(register + i / 2) & 0xFF];
                values[i + 1] = (byte) (registers[(register + i / 2) & 0xFF] >> 8);
            }
            return reply(command, register, values);
        }
        for (int i = 0; i + 1 < data.length; i += 2) {
            registers[(register + i / 2) & 0xFF] = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
        }
        return null;
    }

    private boolean interact(int operation, byte[] data) {
        int first = data.length > 1 ? data[1] : 0;
        int second = data.length > 2 ? data[2] : 0;
        switch (operation) {
            case 54:
                if (first < 1 || first > 3 || second < 1 || second > 3 || first == second) {
                    return false;
                }
                System.arraycopy(shfw, offset(first), shfw, offset(second), PROFILE_DEFAULTS.length);
                return true;
            case 55:
                if (first < 1 || first > 3) {
                    return false;
                }
                resetProfile(first);
                return true;
            case 56:
                resetAll();
                return true;
            default:
                return false;
        }
    }

    private static byte[] reply(byte command, int register, byte[] values) {
        byte[] body = new byte[values.length + 3];
        body[0] = ScooterCommand.ESC;
        body[1] = ScooterCommand.APP;
        body[2] = (byte) register;
        System.arraycopy(values, 0, body, 3, values.length);
        return ScooterCommand.frame(command, body);
    }
}
