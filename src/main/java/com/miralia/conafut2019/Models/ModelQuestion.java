/*
 * Holds one live question as mapped from the Firebase Realtime Database: its text, a like count
 * and a map of likes keyed by string.
 */
package com.miralia.conafut2019.Models;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.util.Map;

/**
 * The {@code ModelQuestion} class is the model for an individual live question.
 *
 */

@IgnoreExtraProperties
public class ModelQuestion {

    public String referenceKey;
    @PropertyName("likesCount") public int likesCount;
    @PropertyName("text") public String text;
    @PropertyName("likesByUser") public Map<String, Object> likesByUser;

    public ModelQuestion() {
    }

    /**
     * Leaves referenceKey null, so callers must set it separately.
     */
    public ModelQuestion(int likesCount, String text, Map<String, Object> likesByUser) {
        this.likesCount = likesCount;
        this.text = text;
        this.likesByUser = likesByUser;
    }
}
