/*
 * Request body for fetching coin history, carrying the uuid, the paging values limit and offset,
 * and a filter sent under the JSON keys year and month.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * CoinHistory Information for Request
 */
public class CoinHistoryInfo implements BaseModel {
    @SerializedName("uuid")
    private String uuid;
    /**
     * These are boxed Integers, so each paging or filter value can stay null when the caller never
     * sets it.
     */
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("year")
    private Integer historyYear;
    @SerializedName("month")
    private Integer historyMonth;

    public Integer getOffset() {
        return offset;
    }

    /**
     * Takes a primitive int, so offset can be set but never reset to null through this setter,
     * unlike setLimit and the others.
     */
    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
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

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }
}
