package scooter.packet;

import requests.RegisterRead;

// Stock firmware: the live ADC voltage x100 (0x1E).
public class ReadSigmaCommand extends RegisterRead {
    public ReadSigmaCommand() {
        super(0x1E, 1);
    }
}
