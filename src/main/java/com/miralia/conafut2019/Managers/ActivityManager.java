/*
 * Builds Firebase Realtime Database queries for the activity list, ordered by each activity's
 * startDate, and for the questions under one activity, ordered by likesCount. Each instance takes
 * the shared database at construction and keeps a reference to the "activities" node for getQuery.
 * Callers attach their own listeners to the returned queries.
 */
package com.miralia.conafut2019.Managers;

import android.app.Activity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getSimpleName();
    public ArrayList<Activity> activities = new ArrayList<>();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference activityRef = database.getReference("activities");


    public Query getQuery() {
        Query query = activityRef.orderByChild("startDate");
        return query;
    }

    /**
     * Questions are stored per activity under questions/<activityId>, so this query covers only
     * that activity's questions, in ascending likesCount order.
     */
    public Query getQuestionsQuery(String activityId) {
        DatabaseReference ref = database.getReference("questions").child(activityId);
        Query query = ref.orderByChild("likesCount");
        return query;
    }

    public int getQuestion(String id) {
        DatabaseReference questionRef = database.getReference("questions").child(id);
        if (questionRef != null) {
            return 1;
        }
        return 0;
    }
}
