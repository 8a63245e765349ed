/*
 * One coin history entry: a date string plus three integer amounts, with the date reformatted and
 * the coin amount capped when read.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Model class for Coin History
 */
public class CoinHistory implements BaseModel {

    @SerializedName("date")
    private String date;
    @SerializedName("coin_bp")
    private int coinDp;
    @SerializedName("lotterybonus")
    private int lotteryDp;
    @SerializedName("couponbonus")
    private int couponDp;

    /**
     * Parses the stored text as yyyy-MM-dd HH:mm:ss and returns only its yyyy/MM/dd form, dropping
     * the time. If parsing throws ParseException, the stack trace is printed and the raw stored
     * string is returned unchanged. New formatters are built on each call.
     */
    public String getDate() {
        String dateFormat = date;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsedDate = format.parse(dateFormat);
            SimpleDateFormat newFormat = new SimpleDateFormat(
                    "yyyy/MM/dd");
            dateFormat = newFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCoinDp() {
        // Caps the returned value at 999999 without changing the field: 1234567 reads back as
        // 999999 and 500 as 500, while negatives pass through.
        if (coinDp > 999999) {
            return 999999;
        }
        return coinDp;
    }

    public void setCoinDp(int coinDp) {
        this.coinDp = coinDp;
    }

    public int getLotteryDp() {
        return lotteryDp;
    }

    public void setLotteryDp(int lotteryDp) {
        this.lotteryDp = lotteryDp;
    }

    public int getCouponDp() {
        return couponDp;
    }

    public void setCouponDp(int couponDp) {
        this.couponDp = couponDp;
    }
}
