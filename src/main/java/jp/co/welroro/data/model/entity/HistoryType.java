/*
 * Two constants, Month then Year, with ordinals 0 and 1.
 */
package jp.co.welroro.data.model.entity;

public enum HistoryType {

    Month,

    Year;

}
