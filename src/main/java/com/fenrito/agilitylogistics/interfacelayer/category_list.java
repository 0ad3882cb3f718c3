/*
 * Holds one category row with its selection, partial-check and has-child flags, a reference id and
 * a URL as public fields, read through underscore-named getters.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class category_list extends Object {

	public Integer id;
	public String Category;
	/**
	 * An Integer, so it is null until assigned.
	 */
	public Integer Partiallychecked;
    public Integer selected;
    public Integer haschild;
    public Integer category_ref_id;
    public String URL;

    public Integer get_haschild(){
        return haschild;
    };

    public Integer get_selected(){
        return selected;
    };

    public Integer get_id(){
        return id;
    };

    public String get_Category(){
        return Category;
    };

    public Integer get_PartiallyChecked(){
        return Partiallychecked;
    };
}
