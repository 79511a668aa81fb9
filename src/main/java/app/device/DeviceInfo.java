package app.device;

// What the app knows of one scooter: filled in by the link as the scooter answers.
public class DeviceInfo {
    private String name = "";
    private String address = "";
    private String model = "";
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

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }
}
