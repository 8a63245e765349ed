/*
 * Plain Gson-mapped holder for eight string attributes describing an app build and the device it
 * runs on; it holds no logic, and each getter returns exactly what its setter or JSON parsing
 * stored, or null when nothing was stored.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * App Information Model
 */
public class AppInfo implements BaseModel {

    private String appName;
    private String customer;
    /**
     * This is the only field with an explicit JSON key, "bundleID" with a capital ID; the other
     * fields carry no annotation and use their field names as keys under Gson's default naming.
     */
    @SerializedName("bundleID")
    private String bundleId;
    private String appVer;
    private String buildNo;
    private String os;
    private String osVer;
    private String hardwareInfoModel;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getHardwareInfoModel() {
        return hardwareInfoModel;
    }

    public void setHardwareInfoModel(String hardwareInfoModel) {
        this.hardwareInfoModel = hardwareInfoModel;
    }
}
