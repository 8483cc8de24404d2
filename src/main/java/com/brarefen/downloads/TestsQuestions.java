/*
 * Links a question to a test, with section, position and type.
 */
package com.brarefen.downloads;

class TestsQuestions {
    public Integer id;
    public Integer test_id;
    public Integer question_id;
    public String section;
    public Integer position;
    public Integer question_type;
}
