/*
 * Reuses the activities question list for polls: it stores PollsListActivity as the activity class
 * before the parent's onCreate runs, then sets the toolbar title to the polls string.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Polls;

import android.os.Bundle;

import com.miralia.conafut2019.R;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.ActivitiesQuestionsList;

public class ActivitiesPollsList extends ActivitiesQuestionsList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setActivityClass(PollsListActivity.class);
        super.onCreate(savedInstanceState);
        toolbarTitle.setText(getResources().getString(R.string.polls));
    }
}
