/*
 * Holds one post row: serial number, id, title, content, date and categories as public fields,
 * each read through an underscore-named getter; the date and categories stay as raw text.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class posts_list {
    public Integer sno;
    public Integer id;
    public String post_title;
    public String post_content;
    public String post_date;
    public String post_categories;

    public Integer get_sno(){
        return sno;
    };

    public Integer get_id(){
        return id;
    };
    public String get_post_title(){
        return post_title;
    };
    public String get_post_content(){
        return post_content;
    };
    public String get_post_date(){
        return post_date;
    };
    public String get_post_categories(){
        return post_categories;
    };
}
