package app.protocol;

import requests.RegisterRead;

// SHFW system settings: the error-suppression flags 0xED and the globals 0xEE to 0xFE.
public class PacketBuilder extends RegisterRead {
    public PacketBuilder() {
        super(0xED, 18);
    }
}
