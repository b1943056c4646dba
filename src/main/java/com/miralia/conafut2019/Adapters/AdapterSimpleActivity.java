/*
 * Lists program activities as rows with a localized name, the speaker, an optional questions or
 * polls count, and a clock shown while the activity is running. Each bind builds a fresh
 * ModelActivity from the snapshot at that position, and a tap opens activityClass with that model
 * as the "activity" extra. Which count appears depends on whether activityClass is the questions
 * list or the polls list screen. Dates are parsed with DateISO to choose the clock and colors, and
 * a fallback style is used when parsing fails. The context must be an Activity, because the
 * constructor casts it.
 */
package com.miralia.conafut2019.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DateISO;

import java.util.ArrayList;
import java.util.Calendar;

public class AdapterSimpleActivity extends RecyclerView.Adapter<AdapterSimpleActivity.ActivitySimpleViewHolder> {

    private Activity activityReference;
    private Context context;
    public interface ArrayGetter {
        ArrayList<DataSnapshot> getArray();
    }
    private ArrayGetter arrayGetter;
    /**
     * The screen opened on tap; its class name also decides which count the row shows.
     */
    private Class activityClass;

    static class ActivitySimpleViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView speakerName;
        TextView count;
        ImageView clock;

        ActivitySimpleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_activity_title);
            speakerName = itemView.findViewById(R.id.item_activity_presenter_name);
            count = itemView.findViewById(R.id.item_activity_number_count);
            clock = itemView.findViewById(R.id.item_activity_clock);
        }
    }

    public AdapterSimpleActivity(Context context, ArrayGetter arrayGetter, Class activityClass) {
        this.context = context;
        this.activityReference = (Activity) context;
        this.arrayGetter = arrayGetter;
        this.activityClass = activityClass;
    }

    @Override
    public ActivitySimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_activity, parent, false);
        return new ActivitySimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ActivitySimpleViewHolder holder, int position) {
        // A new model is built on every bind, so the one captured by the click listener belongs to
        // this row alone.
        final ModelActivity activity = new ModelActivity();
        final DataSnapshot dataSnapshot = arrayGetter.getArray().get(position);

        activity.referenceKey = dataSnapshot.getKey();
        activity.title = dataSnapshot.child("name").getValue(String.class);
        activity.title_enus = dataSnapshot.child("name_enus").getValue(String.class);
        activity.startDate = dataSnapshot.child("startDate").getValue(String.class);
        activity.endDate = dataSnapshot.child("endDate").getValue(String.class);
        activity.questionsCount = dataSnapshot.child("questionsCount").getValue(Integer.class);
        activity.pollsCount = dataSnapshot.child("pollsCount").getValue(Integer.class);

        // The title comes from ModelActivity.getLocalString, which works from the name fields
        // filled in just above.
        holder.title.setText(activity.getLocalString(ModelActivity.i18nStrings.NAME, activityReference));
        if (activity.speakerName != null) {
            holder.speakerName.setText(activity.speakerName);
        } else {
            holder.speakerName.setText("");
        }

        if (dataSnapshot.hasChild("speaker")) {
            // With several speaker children, each pass overwrites the text, so the last child's
            // name is the one shown and stored on the model.
            for (DataSnapshot speakerDataSnapshot : dataSnapshot.child("speaker").getChildren()) {
                activity.speakerName = speakerDataSnapshot.child("name").getValue(String.class);
                holder.speakerName.setText(activity.speakerName);
            }
        } else {
            holder.speakerName.setText("");
        }

        // Show the count that matches the target list
        if (activityClass.getName().equals("com.miralia.conafut2019.ViewControllers.Activities.Questions.QuestionsListActivity")) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(activity.questionsCount));

        } else if (activityClass.getName().equals("com.miralia.conafut2019.ViewControllers.Activities.Polls.PollsListActivity")) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(activity.pollsCount));
        }

        // Set on click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, activityClass);
                intent.putExtra("activity", activity);
                context.startActivity(intent);
            }
        });

        // Clock
        Calendar currentDate = Calendar.getInstance();

        try {
            // Parsing can throw; the catch below then applies default colors and hides the clock.
            Calendar startDate = DateISO.toCalendar(activity.startDate);
            Calendar endDate = DateISO.toCalendar(activity.endDate);

            // Clock icon
            if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) {
                holder.clock.setVisibility(View.VISIBLE);
            } else {
                holder.clock.setVisibility(View.GONE);
            }

            // Text color
            if (currentDate.compareTo(startDate) > 0 && currentDate.compareTo(endDate) > 0) {
                holder.title.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
                holder.speakerName.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
                // The count's background must be a GradientDrawable so that its fill can be
                // recolored.
                holder.count.setTextColor(ColorDataHolder.getInstance(holder.itemView.getContext()).navbarFontColor);
                ((GradientDrawable)holder.count.getBackground()).setColor(ColorDataHolder.getInstance(holder.itemView.getContext()).backgroundColor);
            } else {
                holder.title.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
                holder.speakerName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
                holder.count.setTextColor(ColorDataHolder.getInstance(holder.itemView.getContext()).navbarFontColor);
                ((GradientDrawable)holder.count.getBackground()).setColor(ColorDataHolder.getInstance(holder.itemView.getContext()).primaryColor);
            }
        } catch (Exception e) {
            // On a parse failure the count keeps whatever colors it already had.
            holder.title.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
            holder.speakerName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
            holder.clock.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayGetter.getArray().size();
    }
}
