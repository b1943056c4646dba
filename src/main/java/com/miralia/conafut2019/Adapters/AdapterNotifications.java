/*
 * Supplies a RecyclerView with one row per ModelNotification, inflating the item_notification
 * layout for each. The row count follows the size of the list given to the constructor, which is
 * held by reference, so a change to that list shows only after the caller notifies the adapter.
 */
package com.miralia.conafut2019.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miralia.conafut2019.Models.ModelNotification;
import com.miralia.conafut2019.R;

import java.util.ArrayList;

public class AdapterNotifications extends RecyclerView.Adapter<AdapterNotifications.PostViewHolder> {


    private ArrayList<ModelNotification> notificationArrayList;
    private Activity activity;

    /**
     * Keeps the caller's list by reference; it must not be null, because getItemCount calls size
     * on it.
     */
    public AdapterNotifications(Activity context, ArrayList<ModelNotification> notificationArrayList) {
        this.notificationArrayList = notificationArrayList;

    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        ModelNotification notification = notificationArrayList.get(position);

    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {


        public PostViewHolder(View itemView) {
            super(itemView);

        }
    }


}
