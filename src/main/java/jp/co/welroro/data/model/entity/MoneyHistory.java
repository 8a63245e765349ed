/*
 * Totals for bonus, charge and use amounts along with a list of History entries. Parceler copies
 * them through these accessors, and the wrapper parcels each History with History's own wrapper.
 */
package jp.co.welroro.data.model.entity;

import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)

public class MoneyHistory implements BaseModel {

    private Long sumBonus;
    private Long chargeAmount;
    private Long useAmount;
    /**
     * Null and empty are kept apart when parcelled: null is written as -1, while an empty list is
     * written as size 0 and read back as an empty ArrayList.
     */
    private List<History> history;

    public MoneyHistory() {

    }

    public Long getUseAmount() {
        return useAmount;
    }

    public void setSumBonus(Long sumBonus) {
        this.sumBonus = sumBonus;
    }

    public Long getSumBonus() {
        return sumBonus;
    }

    public void setUseAmount(Long useAmount) {
        this.useAmount = useAmount;
    }


    public Long getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(Long chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public List<History> getHistory() {
        return history;
    }

    public void setHistory(List<History> history) {
        this.history = history;
    }
}
