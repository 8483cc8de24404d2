/*
 * Links a question to a checkpoint at a given position.
 */
package com.brarefen.downloads;

public class QuestionCheckpointMapping {
    public Integer id;
    public Integer checkpoint_id;
    public Integer question_id;
    public Integer position;
}
