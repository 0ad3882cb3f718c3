/*
 * Holds one subcategory row with the ids categoryid and category_ref_id. Its selection,
 * partial-check, has-child and all-children-selected flags are public Integer fields that stay
 * null until assigned.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class subcategory_list {

	public Integer id;
	public String SubCategory;
	public Integer Partiallychecked;
    public Integer selected;
    public Integer haschild;
    public Integer category_ref_id;
    public String URL;
    public Integer categoryid;
    public Integer AllChildsSelected;

    public Integer get_haschild(){
        return haschild;
    };

    public Integer get_selected(){
        return selected;
    };

    public Integer get_id(){
        return id;
    };

    public String get_SubCategory(){
        return SubCategory;
    };

    public Integer get_PartiallyChecked(){
        return Partiallychecked;
    };
}
