/*
 * Adds a result field of type ZipAddress to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.ZipAddress;

public class ZipAddressDto extends ApiDto {

    private ZipAddress result;

    public ZipAddress getResult() {
        return result;
    }

    public void setResult(ZipAddress result) {
        this.result = result;
    }
}
