/*
 * Only the enum lives here; ScooterLink's parser is made with Ninebot.
 */
package app.firmware;

public abstract class ScooterProtocols {
    // The framings a scooter may speak; PacketParser knows each one's header and overhead.
    public enum ProtocolType {
        Ninebot,
        NinebotCrypto,
        Xiaomi,
        XiaomiCrypto
    }
}
