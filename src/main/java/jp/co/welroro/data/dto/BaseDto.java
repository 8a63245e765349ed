/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package jp.co.welroro.data.dto;

public interface BaseDto {
}
