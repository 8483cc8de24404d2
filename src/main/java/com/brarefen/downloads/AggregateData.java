/*
 * Groups subject, chapter and checkpoint arrays into one aggregate record.
 */
package com.brarefen.downloads;

class AggregateData {
    public Subject[] subject_data;
    public Chapter[] chapter_data;
    public Checkpoint[] checkpoint_data;
}
