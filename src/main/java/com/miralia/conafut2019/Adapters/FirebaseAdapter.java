/*
 * Turns changes in a FirebaseArray built from a query into RecyclerView change notifications, with
 * every snapshot shifted one position down so that position 0 holds no snapshot. The listener maps
 * each Added, Changed, Removed or Moved event from snapshot index to adapter position through
 * getIndex. getItemCount adds one to cover the extra position.
 */
package com.miralia.conafut2019.Adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.miralia.conafut2019.Utils.FirebaseArray;

public class FirebaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private FirebaseArray snapshots;


    public FirebaseAdapter(Query ref) {
        snapshots = new FirebaseArray(ref);
        snapshots.setOnChangedListener(new FirebaseArray.OnChangedListener() {
            @Override
            public void onChanged(FirebaseArray.OnChangedListener.EventType type, int index, int oldIndex) {
                switch (type) {
                    case Added:
                        notifyItemInserted(getIndex(type, index, oldIndex));
                        break;
                    case Changed:
                        notifyItemChanged(getIndex(type, index, oldIndex));
                        break;
                    case Removed:
                        notifyItemRemoved(getIndex(type, index, oldIndex));
                        break;
                    case Moved:
                        // Both ends of a move are shifted by one: snapshot index 2 moving to 4
                        // becomes adapter positions 3 to 5.
                        notifyItemMoved(oldIndex + 1, getIndex(type, index, oldIndex));
                        break;
                    default:
                        throw new IllegalStateException("Incomplete case statement");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w("FirebaseRecyclerAdapter", error.toException());
            }
        });

    }

    @Override
    public int getItemCount() {
        // With an empty query the count is 1, the slot at position 0.
        return snapshots.getCount() + 1;
    }

    private DataSnapshot getItem(int position) {
        // Position 0 maps to snapshot index -1, so callers must pass positions from 1 upward;
        // position 3 reads snapshot 2.
        return snapshots.getItem(position - 1);
    }

    private int getIndex(FirebaseArray.OnChangedListener.EventType type, int index, int oldIndex) {
        // Snapshot index i sits at adapter position i + 1, as getItem reads it.
        return index + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
