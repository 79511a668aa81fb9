/*
 * Pairs a fixed DeviceInfo with a mutable connection state that starts at Disconnected; setState
 * makes no transition checks, so callers decide the order.
 */
package app.firmware;

import app.device.DeviceInfo;

public class DeviceConnection {
    private final DeviceInfo device;
    private ConnectionState state = ConnectionState.Disconnected;

    public enum ConnectionState {
        Disconnected,
        PendingConnection,
        Connected,
        Paired
    }
    
    public DeviceConnection(DeviceInfo device) {
        this.device = device;
    }
    
    public DeviceInfo getDevice() {
        return this.device;
    }
    
    public ConnectionState getState() {
        return this.state;
    }
    
    public void setState(ConnectionState state) {
        this.state = state;
    }
}
