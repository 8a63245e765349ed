/*
 * Plain holder for the result of using a coupon: four strings and a Bitmap, each reached through a
 * getter and a setter.
 */
package jp.co.welroro.data.model.entity;

import android.graphics.Bitmap;

import org.parceler.Parcel;

/**
 * BEAN serialization makes the parceling code go through these getters and setters, so each
 * parceled property needs both accessors public.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UseCoupon implements BaseModel{
    private String useResult;
    private String restUsableCount;
    private String usedDate;
    private String mainImageFileName;
    /**
     * The image is carried inside the parcel along with the four strings.
     */
    private Bitmap mainImage;

    public String getUseResult() {
        return useResult;
    }

    public void setUseResult(String useResult) {
        this.useResult = useResult;
    }

    public String getRestUsableCount() {
        return restUsableCount;
    }

    public void setRestUsableCount(String restUsableCount) {
        this.restUsableCount = restUsableCount;
    }

    public String getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(String usedDate) {
        this.usedDate = usedDate;
    }

    public String getMainImageFileName() {
        return mainImageFileName;
    }

    public void setMainImageFileName(String mainImageFileName) {
        this.mainImageFileName = mainImageFileName;
    }

    public Bitmap getMainImage() {
        return mainImage;
    }

    public void setMainImage(Bitmap mainImage) {
        this.mainImage = mainImage;
    }
}
