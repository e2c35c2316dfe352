/*
 * Binds the categories array of a JSON reply to a list of Category objects.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.Category;

import java.util.List;

public class CategoryResponse extends BaseType {

    @SerializedName("categories")
    public List<Category> mCategories;
}
