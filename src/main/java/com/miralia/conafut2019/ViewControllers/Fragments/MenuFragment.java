/*
 * Shows the app menu loaded from Firebase in a RecyclerView and redraws it when a color-change
 * broadcast arrives. onCreateView gets the menu query from a new ConfigurationManager and attaches
 * menuListenerValue. Each value event then rebuilds the whole list from the snapshot's children
 * and swaps it into AdapterMenu, and onDestroyView detaches that listener. The color receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.miralia.conafut2019.ViewControllers.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.miralia.conafut2019.Adapters.AdapterMenu;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Managers.ConfigurationManager;
import com.miralia.conafut2019.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MenuFragment extends Fragment {

    private static final String TAG = MenuFragment.class.getSimpleName();
    /**
     * Kept so onDestroyView removes the listener from the same query it was added to.
     */
    private Query menuListQuery;
    private ConfigurationManager configurationManager;
    private RecyclerView menuRecycler;
    private AdapterMenu menuAdapter;
    /**
     * Replaced with a new list on every change rather than edited in place.
     */
    private List<Object> menuList;
    /**
     * Sends each child event's snapshot to onMenuChanged, which rebuilds the list from that
     * snapshot's children; cancellation is only logged.
     */
    private ChildEventListener menuListenerChild = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            onMenuChanged(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            onMenuChanged(dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            onMenuChanged(dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            onMenuChanged(dataSnapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "Cancelado");
        }
    };
    /**
     * Each value event carries the whole menu node, so onMenuChanged can rebuild the full list
     * from it; cancellation is only logged.
     */
    private ValueEventListener menuListenerValue = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            onMenuChanged(dataSnapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "Cancelado");
        }
    };

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View currentView = inflater.inflate(R.layout.fragment_menu, container, false);
        // The menu query is created per view, and the value listener added below stays attached to
        // it until onDestroyView.
        configurationManager = new ConfigurationManager();
        menuRecycler = currentView.findViewById(R.id.fragment_menu_menurecycler);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        menuRecycler.setLayoutManager(llm);
        menuAdapter = new AdapterMenu();
        menuRecycler.setAdapter(menuAdapter);

        menuListQuery = configurationManager.getMenu();
        menuListQuery.addValueEventListener(menuListenerValue);

        return currentView;
    }

    /**
     * Collects each child's raw value, in snapshot order, into a fresh list and passes it with the
     * activity to the adapter. For example, three menu children give a three-element list, and a
     * snapshot with no children gives an empty one.
     */
    public void onMenuChanged(DataSnapshot data) {
        menuList = new ArrayList<>();
        for (DataSnapshot menuItem : data.getChildren()) {
            menuList.add(menuItem.getValue());
        }
        menuAdapter.swapModel(menuList, getActivity());
    }

    @Override
    public void onDestroyView() {
        // Removing the same listener instance from the same query stops updates meant for a view
        // that no longer exists.
        menuListQuery.removeEventListener(menuListenerValue);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the action bar title once the activity exists; the cast expects an
        // AppCompatActivity host with a support action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws every menu item when a color change is broadcast.
            menuAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        // Registered on each resume and paired with the unregister in onPause, so color broadcasts
        // reach this fragment only while it is resumed.
        getActivity().registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        FBAnalytics.sendScreenEvent(this.getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", this.getClass().getSimpleName());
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
}
