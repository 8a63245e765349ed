package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * ジオエリアの検知結果（到着・滞在・離脱）です。
 */
public class PPGeoAreaResult implements Parcelable {
    public enum PPGeoAreaResultStatus {
        PP_GEO_AREA_RESULT_STATUS_AT,
        PP_GEO_AREA_RESULT_STATUS_INSIDE,
        PP_GEO_AREA_RESULT_STATUS_LEFT
    }

    private final String geoAreaSessionID;
    private final Date startTime;
    private final Date endTime;
    private final long dwellTime;
    private final PPGeoAreaResultStatus status;
    private final PPGeoArea ppGeoArea;

    public PPGeoAreaResult(String geoAreaSessionID, Date startTime, Date endTime, long dwellTime,
                           PPGeoAreaResultStatus status, PPGeoArea ppGeoArea) {
        this.geoAreaSessionID = geoAreaSessionID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dwellTime = dwellTime;
        this.status = status;
        this.ppGeoArea = ppGeoArea;
    }

    private PPGeoAreaResult(Parcel in) {
        geoAreaSessionID = in.readString();
        long start = in.readLong();
        startTime = start < 0 ? null : new Date(start);
        long end = in.readLong();
        endTime = end < 0 ? null : new Date(end);
        dwellTime = in.readLong();
        int st = in.readInt();
        status = st < 0 ? null : PPGeoAreaResultStatus.values()[st];
        ppGeoArea = in.readParcelable(PPGeoArea.class.getClassLoader());
    }

    public String getGeoAreaSessionID() { return geoAreaSessionID; }
    public Date getStartTime() { return startTime; }
    public Date getEndTime() { return endTime; }
    /** @return 滞在時間（ミリ秒） */
    public long getDwellTime() { return dwellTime; }
    public PPGeoAreaResultStatus getStatus() { return status; }
    public PPGeoArea getPpGeoArea() { return ppGeoArea; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(geoAreaSessionID);
        dest.writeLong(startTime == null ? -1 : startTime.getTime());
        dest.writeLong(endTime == null ? -1 : endTime.getTime());
        dest.writeLong(dwellTime);
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeParcelable(ppGeoArea, flags);
    }

    public static final Creator<PPGeoAreaResult> CREATOR = new Creator<PPGeoAreaResult>() {
        @Override
        public PPGeoAreaResult createFromParcel(Parcel in) { return new PPGeoAreaResult(in); }

        @Override
        public PPGeoAreaResult[] newArray(int size) { return new PPGeoAreaResult[size]; }
    };
}
