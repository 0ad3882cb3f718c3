/*
 * Holds one sub-subcategory row with its own id, a selection flag, a URL and the ids categoryid,
 * subcategoryid and category_ref_id as public fields.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class subsubcategory_list {
    public Integer id;
    public  String SubSubCategory;
    public Integer selected;
    public Integer category_ref_id;
    public Integer categoryid;
    public Integer subcategoryid;
    public String URL;

    public Integer get_selected(){
        return selected;
    };

    public Integer get_id(){
        return id;
    };

    public String get_SubSubCategory(){
        return SubSubCategory;
    };

}
