/*
 * Plain record of one quickpoint's title, configuration, text and picture.
 */
package com.brarefen.downloads;

class Quickpoint {
    public Integer id;
    public String title;
    public String configuration;
    public String text;
    public String supporting_picture;
    public String supporting_text;
}
