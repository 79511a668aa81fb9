package app.device;

// What the app knows of one scooter.
public class DeviceInfo {
}
