/*
 * Mirrors a Realtime Database path, optionally ordered by a child, through a FirebaseArray and
 * keeps a filtered copy of it. Any change to the mirrored data runs refresh, which passes every
 * current snapshot to the ArrayFilter and hands the result to the DataListener; getOutArray
 * returns the last such result, which is empty until the first refresh. Call cleanup when done so
 * the listener stops firing.
 */
package com.miralia.conafut2019.FirebaseUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.miralia.conafut2019.Utils.FirebaseArray;

import java.util.ArrayList;

public class FilterFirebaseQuery {
   FirebaseArray firebaseArray;
   DataListener dataListener;
   ArrayFilter arrayFilter;
   /**
    * Starts empty and is replaced, not modified, on each refresh, so a list obtained earlier from
    * getOutArray keeps its old contents.
    */
   ArrayList<DataSnapshot> outArray = new ArrayList<>();

    public FilterFirebaseQuery(String path, ArrayFilter arrayFilter, DataListener dataListener){
        this.arrayFilter = arrayFilter;
        this.dataListener = dataListener;
        Query query = FirebaseDatabase.getInstance().getReference(path);
        firebaseArray = new FirebaseArray(query);
        firebaseArray.setOnChangedListener(new FirebaseArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex) {
                // every kind of change triggers a full refresh
                refresh();
            }
            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }
    public FilterFirebaseQuery(String path, String orderBy, ArrayFilter arrayFilter, DataListener dataListener){
        this.arrayFilter = arrayFilter;
        this.dataListener = dataListener;
        Query query = FirebaseDatabase.getInstance().getReference(path);
        // The only difference from the first constructor: snapshots arrive sorted by the given
        // child, and the filter sees them in that order.
        firebaseArray = new FirebaseArray(query.orderByChild(orderBy));
        firebaseArray.setOnChangedListener(new FirebaseArray.OnChangedListener()
        {
            @Override
            public void onChanged(FirebaseArray.OnChangedListener.EventType type, int index, int oldIndex)
            {
                // every kind of change triggers a full refresh
                refresh();
            }
            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }

    /**
     * Runs the filter and the listener synchronously on the calling thread; it is public, so
     * callers can rerun a changed filter over the current data without waiting for a database
     * change.
     */
    public void refresh(){
        outArray = arrayFilter.filterFunction(firebaseArray.getSnapshots());
        dataListener.onRefresh(outArray);
    }

    /** Stops mirroring the path; dataListener hears of no later change. */
    public void cleanup() {
        firebaseArray.cleanup();
    }

    public ArrayList<DataSnapshot> getOutArray() {
        return outArray;
    }

    /**
     * Receives the full current snapshot list and returns the list to publish; it may reorder,
     * drop or keep items, and its return value is exactly what the DataListener and getOutArray
     * see.
     */
    public interface ArrayFilter {

        ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> snapshots);
    }

    public interface DataListener {

        void onRefresh(ArrayList<DataSnapshot> filtered);
    }
}
