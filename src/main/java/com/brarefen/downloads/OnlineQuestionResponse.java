/*
 * Plain record of one answered question within a session: timing fields, the response and its
 * result, and verification state, with verified_at held as a string.
 */
package com.brarefen.downloads;

public class OnlineQuestionResponse {
    public String session_item_id;
    public Integer question_id;
    public Integer question_type;
    public Integer position;
    public String version;
    public Integer duration;
    public Integer hint_request_time;
    public Integer solution_request_time;
    public Integer response;
    public String rich_response;
    public Integer result;
    public Boolean verified;
    public String verified_at;
}
