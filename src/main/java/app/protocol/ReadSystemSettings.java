/*
 * 0xED plus 18 registers ends at 0xFE, so decode posts generalSettingsLoaded.
 */
package app.protocol;

import requests.RegisterRead;

// SHFW system settings: the error-suppression flags 0xED and the globals 0xEE to 0xFE.
public class ReadSystemSettings extends RegisterRead {
    public ReadSystemSettings() {
        super(0xED, 18);
    }
}
