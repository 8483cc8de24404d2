/*
 * Plain record of one question: its text, four options each with an optional image, solution, hint
 * and supporting pictures, answers, subject and comprehension links, and an offline-availability
 * flag. Fields such as response_count and complexity are held as strings, and mod_id as a Long.
 */
package com.brarefen.downloads;

public class Question {

    public Integer id;
    public String question_text;
    public String image_widths;
    public String image_option_1;
    public String image_option_2;
    public String image_option_3;
    public String image_option_4;
    public String option_1;
    public String option_2;
    public String option_3;
    public String option_4;
    public String solution_text;
    public String rich_answer;
    public Integer level;
    public String hint;
    public String complexity;
    public String video_solution_uri;
    public String supporting_picture;
    public String response_count;
    public String solution_supporting_picture;
    public String hint_supporting_picture;
    public String notes;
    public Long mod_id;
    public String answers;
    public Integer subject_id;
    public Integer comprehension_question_id;
    public Boolean available_offline;
}
