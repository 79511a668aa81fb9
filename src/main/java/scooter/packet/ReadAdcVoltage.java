package scooter.packet;

import requests.RegisterRead;

// Stock firmware: the live ADC voltage x100 (0x1E).
public class ReadAdcVoltage extends RegisterRead {
    public ReadAdcVoltage() {
        super(0x1E, 1);
    }
}
