/*
 * Plain record for a comprehension passage with its picture and subject link.
 */
package com.brarefen.downloads;

public class ComprehensionQuestion {
    public Integer id;
    public String comprehension_text;
    public String supporting_picture;
    public Integer supporting_picture_size;
    public Integer subject_id;
}
