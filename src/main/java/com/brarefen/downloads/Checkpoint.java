/*
 * Plain record for one checkpoint, tied to a chapter and to a parent checkpoint through parent_id.
 */
package com.brarefen.downloads;

public class Checkpoint {
    public Integer id;
    public String name;
    public Integer parent_id;
    public Integer position;
    public Integer chapter_id;
    public Integer synopses_id;
    public Integer total_question_count;
    public String file_url;
}
