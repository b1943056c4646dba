/*
 * Shows the users from a FilterFirebaseQuery built on "users" as a searchable list sorted by name.
 * Each edit of the search box stores the text in searchKey and calls refresh() on the query. The
 * query's filter function reads searchKey, keeps the matching snapshots and sorts them, and its
 * DataListener tells the adapter to redraw; the adapter pulls its rows through getOutArray().
 * While the fragment is resumed, a broadcast receiver re-applies the theme colors when an
 * INTENT_COLOR_CHANGE broadcast arrives, and the query is cleaned up when the view is destroyed.
 */
package com.miralia.conafut2019.ViewControllers.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.Adapters.Filter.AdapterUsersFilter;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.Managers.UserManager;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UsersFragment extends Fragment {


    Activity activity;
    AdapterUsersFilter adapterUsersFilter;

    RecyclerView usersList;
    EditText usersSearchEditText;
    UserManager userManager;

    View rootView;

    /**
     * The search box watcher writes this and the filter function reads it on every refresh; it
     * stays empty until something is typed.
     */
    String searchKey = "";
    FilterFirebaseQuery filterFirebaseQuery;

    public UsersFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_users, container, false);
        activity = getActivity();

        usersSearchEditText = rootView.findViewById(R.id.usersSearchEditText);
        // The watcher reads filterFirebaseQuery only when the text changes, so it can be attached
        // here even though the query is assigned below.
        usersSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is read rather than just the changed range, so each edit,
                // deletion or paste gives the full key.
                searchKey = usersSearchEditText.getText().toString();
                filterFirebaseQuery.refresh();

            }
        });

        filterFirebaseQuery = new FilterFirebaseQuery("users",

                new FilterFirebaseQuery.ArrayFilter() {
                    @Override
                    public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> inArray) {

                        ArrayList<DataSnapshot> outArray = new ArrayList<>();

                        // Keep only users with a non-blank name that matches the search key
                        for (DataSnapshot snapshot : inArray) {
                            String name = (String) snapshot.child("name").getValue();
                            if (name != null && !name.trim().equals("") && Utils.getSearchString(name).contains(Utils.getSearchString(searchKey)))
                                outArray.add(snapshot);

                        }

                        // Sorting runs after filtering, so every name compared below is a
                        // non-blank String.
                        Collections.sort(outArray, new Comparator<DataSnapshot>() {
                            @Override
                            public int compare(DataSnapshot o1, DataSnapshot o2) {
                                // String.compareTo is case-sensitive and compares UTF-16 code
                                // units, so "Zoe" sorts before "ana" because 'Z' (90) is below 'a'
                                // (97).
                                return o1.child("name").getValue().toString().compareTo(o2.child("name").getValue().toString());
                            }
                        });

                        return outArray;
                    }
                },
                new FilterFirebaseQuery.DataListener() {
                    @Override
                    public void onRefresh(ArrayList<DataSnapshot> array) {
                        // The array argument is not used; the adapter reads the current list
                        // through the getter it is given below.
                        adapterUsersFilter.notifyDataSetChanged();
                    }
                }
        );

        // The adapter gets a getter instead of a list, so each time it asks, it receives whatever
        // getOutArray() returns at that moment.
        adapterUsersFilter = new AdapterUsersFilter(activity, new AdapterUsersFilter.ArrayGetter() {
            @Override
            public ArrayList<DataSnapshot> getArray() {
                return filterFirebaseQuery.getOutArray();
            }
        });
        rootView.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        userManager = new UserManager();

        usersList = rootView.findViewById(R.id.usersList);
        usersList.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        LinearLayoutManager lay = new LinearLayoutManager(getContext());
        usersList.setLayoutManager(lay);
        usersList.setAdapter(adapterUsersFilter);

        return rootView;
    }

    /**
     * This is registered only between onResume and onPause. It redraws the rows and re-reads the
     * background color from ColorDataHolder, so a theme change shows without rebuilding the view.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapterUsersFilter.notifyDataSetChanged();
            rootView.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            usersList.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        }
    };

    @Override
    public void onResume() {
        // Paired with the unregister call in onPause, so the receiver is registered only while the
        // fragment is resumed.
        getActivity().registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        // The screen name sent to analytics and to the log is the class's simple name,
        // "UsersFragment" here.
        FBAnalytics.sendScreenEvent(getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The query was built with this view; a new view builds its own.
        filterFirebaseQuery.cleanup();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the super call, the action bar title is hidden; this needs a host that is an
        // AppCompatActivity with a support action bar set.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

}
