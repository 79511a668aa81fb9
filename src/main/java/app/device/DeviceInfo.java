/*
 * Holds what one scooter reported about itself; ScooterLink's register decoding fills it through
 * the setters as answers arrive, and the two predicates classify the model by its reported code
 * and its numeric id. Every string field starts empty, not null, until set.
 */
package app.device;

import java.util.Arrays;

// What the app knows of one scooter: filled in by the link as the scooter answers.
public class DeviceInfo {
    private String name = "";
    private String address = "";
    private String model = "";
    /**
     * Zero until register 0x19 is decoded, so isSpecialModel is false before then.
     */
    private int modelId;
    private String uid = "";
    private String drvInfo = "";
    private String bleInfo = "";
    private String bmsInfo = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDrvInfo() {
        return drvInfo;
    }

    public void setDrvInfo(String drvInfo) {
        this.drvInfo = drvInfo;
    }

    public String getBleInfo() {
        return bleInfo;
    }

    public void setBleInfo(String bleInfo) {
        this.bleInfo = bleInfo;
    }

    public String getBmsInfo() {
        return bmsInfo;
    }

    public void setBmsInfo(String bmsInfo) {
        this.bmsInfo = bmsInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // The model's code, as the scooter reports it (pro, max, f2, ...).
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    // The models whose ESC reports its temperature (g2 reports its own pair, motor and ESC).
    public boolean hasEscTemperature() {
        // An exact, case-sensitive match on the trimmed code from register 0x1A; the empty model
        // before that answer gives false.
        return Arrays.asList("max", "esx", "e", "f", "f2", "f2plus", "f2pro").contains(model);
    }

    // A scooter with a CamiBLE dashboard (model ids 74, 75 and 555) takes fewer display settings.
    public boolean isSpecialModel() {
        return modelId == 74 || modelId == 75 || modelId == 555;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }
}
