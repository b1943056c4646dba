/*
 * Shows a horizontal strip of schedule days with one day selected at a time. Each row is sized
 * from the parent RecyclerView so that five rows fill its width. Each row splits its model's date
 * string into two labels. The models' checked flags are the shared selection state: a click checks
 * one row, unchecks the rest and rebinds every row, so the selected day is drawn in the theme font
 * color and the others in white.
 */
package com.miralia.conafut2019.Adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralia.conafut2019.Models.ModelScheduleDays;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;

import java.util.ArrayList;

/**
 * Backed by the caller's list and its ModelScheduleDays objects, which the click handler changes
 * in place.
 */
public class AdapterDays extends RecyclerView.Adapter<AdapterDays.MyViewHolder> {
    /**
     * Holds the view inflated most recently; binding reads views through the holder instead.
     */
    View itemView;
    Activity activity;
    private ArrayList<ModelScheduleDays> daysArrayList;

    public AdapterDays(Activity activity, ArrayList<ModelScheduleDays> daysArrayList) {
        this.activity = activity;
        this.daysArrayList = daysArrayList;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView scheduleDay, scheduleDateMonth;

        public MyViewHolder(View view) {
            super(view);
            scheduleDay = (TextView) view.findViewById(R.id.scheduleDay);
            scheduleDateMonth = (TextView) view.findViewById(R.id.scheduleDateMonth);
        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule_day, parent, false);
        // Uses the parent's last measured size, so each row is the full height and one fifth of
        // the width; a 1003 px wide parent gives 200 px rows after integer division.
        int height = parent.getMeasuredHeight();
        int width = parent.getMeasuredWidth() / 5;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The date string is split at fixed offsets: characters 0–2 become the day label,
        // character 3 is skipped, and character 4 onward becomes the second label. Any date
        // shorter than four characters makes substring throw.
        holder.scheduleDay.setText(daysArrayList.get(position).getDate().substring(0, 3));
        holder.scheduleDateMonth.setText(daysArrayList.get(position).getDate().substring(4));
        // The color is set in both branches because a recycled holder may still carry the other
        // state's color.
        if (daysArrayList.get(position).isChecked()) {
            holder.scheduleDateMonth.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
            holder.scheduleDay.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        } else {
            holder.scheduleDateMonth.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.scheduleDay.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < daysArrayList.size(); i++) {
                    // Compares references, not equal values, so only the object at the clicked
                    // position is checked; if the same object sits at two positions, both are
                    // checked.
                    if (daysArrayList.get(i) == daysArrayList.get(position))
                        daysArrayList.get(i).setChecked(true);
                    else daysArrayList.get(i).setChecked(false);
                }
                // A full refresh is needed because the previously checked row also has to be
                // redrawn in white.
                AdapterDays.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return daysArrayList.size();
    }
}
