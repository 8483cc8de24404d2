/*
 * Plain record for one chapter: its subject_id link, ordering position, file URLs, quickpoint
 * version and display flags held as integers.
 */
package com.brarefen.downloads;

class Chapter {
    public Integer id;
    public String name;
    public String seo_title;
    public Integer position;
    public Integer subject_id;
    public String quickpoint_file_url;
    public String file_url;
    public Integer quickpoint_version;
    public String previous_paper_file_url;
    public Boolean active;
    public Integer show_video_solutions;
    public Integer show_quickpoint;
    public String image;
}
