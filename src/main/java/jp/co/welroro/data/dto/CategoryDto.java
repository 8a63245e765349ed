/*
 * Adds a result field of type CategoryWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CategoryWrapper;

public class CategoryDto extends ApiDto {

    private CategoryWrapper result;

    public CategoryWrapper getResult() {
        return result;
    }

    public void setResult(CategoryWrapper result) {
        this.result = result;
    }

}
