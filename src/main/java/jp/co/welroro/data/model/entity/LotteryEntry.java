/*
 * Entry with a date string, a year, a month and a uuid, read by Gson. historyYear and historyMonth
 * map to the JSON keys "year" and "month". Both are boxed Integers, so they stay null when those
 * keys are absent.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class LotteryEntry implements BaseModel {

    @SerializedName(value = "date")
    private String date;

    @SerializedName(value = "year")
    private Integer historyYear;

    @SerializedName(value = "month")
    private Integer historyMonth;

    @SerializedName(value = "uuid")
    private String uuid;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getHistoryYear() {
        return historyYear;
    }

    public void setHistoryYear(Integer historyYear) {
        this.historyYear = historyYear;
    }

    public Integer getHistoryMonth() {
        return historyMonth;
    }

    public void setHistoryMonth(Integer historyMonth) {
        this.historyMonth = historyMonth;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
