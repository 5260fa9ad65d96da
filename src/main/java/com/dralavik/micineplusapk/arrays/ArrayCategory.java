/*
 * Holds one category's id, name and image URL. CategoryAdapter reads the name and URL to fill a
 * row.
 */
package com.dralavik.micineplusapk.arrays;

public class ArrayCategory {

    private String mCategoryId;
    private String mCategoryName;
    private String mCategoryImageUrl;
    /**
     * The arguments come in the order id, image URL, name, which differs from the order the fields
     * are declared in.
     */
    public ArrayCategory(String CategoryId, String CategoryImageUrl, String CategoryName) {
        mCategoryId = CategoryId;
        mCategoryImageUrl = CategoryImageUrl;
        mCategoryName = CategoryName;
    }
    
    public String getCategoryId() {
        return mCategoryId;
    }
    public String getCategoryImageUrl() {
        return mCategoryImageUrl;
    }
    public String getCategoryName() {
        return mCategoryName;
    }
}
