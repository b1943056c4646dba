/*
 * Reuses the sponsors list screen, pointing it at the "companies" Firebase reference and retitling
 * the toolbar.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.os.Bundle;

import com.miralia.conafut2019.R;

public class CompaniesActivity extends SponsorsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.setFirebaseReference("companies");

        super.onCreate(savedInstanceState);
        toolbarTitle.setText(getResources().getString(R.string.company));

    }

}
