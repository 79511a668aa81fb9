package app.device;

// What the app knows of one scooter: filled in by the link as the scooter answers.
public class DeviceInfo {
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
}
