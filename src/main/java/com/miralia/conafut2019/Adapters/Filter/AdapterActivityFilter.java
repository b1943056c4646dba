/*
 * Shows a caller-supplied list of activity snapshots as schedule rows, rebuilding a ModelActivity
 * from each snapshot's children on every bind. The list is never copied: getItemCount and
 * onBindViewHolder both read it through ArrayGetter, so the adapter reflects whatever list the
 * getter returns at that moment. Each bind fills title, place, speaker and the split start date,
 * then attaches a click that opens ActivityDetailActivity with the built model. It also colors the
 * row by comparing the current time with the activity's start and end.
 */
package com.miralia.conafut2019.Adapters.Filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.miralia.conafut2019.ViewControllers.Activities.ActivityDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdapterActivityFilter extends RecyclerView.Adapter<AdapterActivityFilter.ActivityViewHolder> {

    private Context context;
    private Activity activityReference;
    private ArrayGetter arrayGetter;

    public interface ArrayGetter{
        public ArrayList<DataSnapshot> getArray();
    }

    public AdapterActivityFilter(Context context, ArrayGetter arrayGetter){
        this.context = context;
        // The cast requires the passed context to be an Activity, otherwise construction throws
        // ClassCastException; the activity is handed to getLocalString for the localized title and
        // place.
        this.activityReference = (Activity)context;
        this.arrayGetter = arrayGetter;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {

        // A fresh model is built per bind and captured by the click listener below, so each row's
        // click carries its own data rather than a shared object.
        final ModelActivity activity = new ModelActivity();
        DataSnapshot activitySnapshot = arrayGetter.getArray().get(position);

        activity.referenceKey = activitySnapshot.getKey();
        activity.title = activitySnapshot.child("name").getValue(String.class);
        activity.title_enus = activitySnapshot.child("name_enus").getValue(String.class);
        // Both name fields are filled before the localized text is requested from the model.
        holder.title.setText(activity.getLocalString(ModelActivity.i18nStrings.NAME,activityReference));

        activity.startDate = activitySnapshot.child("startDate").getValue(String.class);
        activity.endDate = activitySnapshot.child("endDate").getValue(String.class);
        activity.imageUrl = activitySnapshot.child("imageUrl").getValue(String.class);

        // Only the start date is shown; endDate is kept for the coloring step and travels to the
        // detail screen with the model.
        holder.setStartDate(activity.startDate);

        if (activitySnapshot.hasChild("speaker")) {
            // Every speaker child overwrites the same model fields and label, so with several
            // speakers the last one iterated is what the row shows and what the detail screen
            // receives.
            for (DataSnapshot personSnapshot : activitySnapshot.child("speaker").getChildren()) {
                activity.speakerId = personSnapshot.getKey();
                activity.speakerName = personSnapshot.child("name").getValue(String.class);
                activity.speakerRole = personSnapshot.child("role").getValue(String.class);
                activity.speakerRole_enus = personSnapshot.child("role_enus").getValue(String.class);
                activity.speakerCompany = personSnapshot.child("company").getValue(String.class);
                if (personSnapshot.child("imageUrl").getValue() != null) {
                    activity.speakerImageUrl = personSnapshot.child("imageUrl").getValue(String.class);
                } else {
                    activity.speakerImageUrl = null;
                }

                holder.speakerName.setText(activity.speakerName);
            }
        }
        else{
            // Cleared explicitly because a recycled holder may still show a previous activity's
            // speaker.
            holder.speakerName.setText("");
        }

        // Place fields are assigned only when present, leaving the new model's defaults otherwise.
        if (activitySnapshot.child("placeDescription").getValue(String.class) != null) {
            activity.placeDescription = activitySnapshot.child("placeDescription").getValue(String.class);
        }
        if (activitySnapshot.child("placeDescription_enus").getValue(String.class) != null) {
            activity.placeDescription_enus = activitySnapshot.child("placeDescription_enus").getValue(String.class);
        }
        holder.place.setText(activity.getLocalString(ModelActivity.i18nStrings.PLACEDESCRIPTION,activityReference));

        activity.description = activitySnapshot.child("description").getValue(String.class);
        activity.description_enus = activitySnapshot.child("description_enus").getValue(String.class);

        // Address and coordinates are copied only when the mapLink node exists, and they are
        // stored as strings.
        if (activitySnapshot.hasChild("mapLink")) {
            DataSnapshot mapLinkSnap = activitySnapshot.child("mapLink");
            activity.address = mapLinkSnap.child("description").getValue().toString();
            activity.address_enus = mapLinkSnap.child("description_enus").getValue(String.class);
            activity.coordsLatitude = mapLinkSnap.child("coords").child("latitude").getValue().toString();
            activity.coordsLongitude = mapLinkSnap.child("coords").child("longitude").getValue().toString();
        }

        // All three checks must pass before the image link is read, because the two children are
        // dereferenced with toString below; the English description comes from the separate
        // imageLink_enus node and may be null.
        if (activitySnapshot.hasChild("imageLink")
                && activitySnapshot.hasChild("imageLink/imageUrl")
                && activitySnapshot.hasChild("imageLink/description")) {
            activity.imgLinkUrl = activitySnapshot.child("imageLink").child("imageUrl").getValue().toString();
            activity.imgLinkDescription = activitySnapshot.child("imageLink").child("description").getValue().toString();
            activity.imgLinkDescription_enus = activitySnapshot.child("imageLink_enus").child("description").getValue(String.class);
        }

        if (activitySnapshot.hasChild("hasPoll")) {
            // The stored value must be a boolean; a missing node falls back to false.
            activity.hasPoll = (Boolean) activitySnapshot.child("hasPoll").getValue();
        } else {
            activity.hasPoll = false;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startDetailActivity = new Intent(context, ActivityDetailActivity.class);
                startDetailActivity.putExtra("activity", activity);
                context.startActivity(startDetailActivity);
            }
        });

        Calendar today = Calendar.getInstance();

        try{
            Calendar startDate = DateISO.toCalendar(activity.startDate);
            Calendar endDate = DateISO.toCalendar(activity.endDate);

            // An ongoing activity, with start <= now <= end, gets its date fields in the primary
            // color, and any other time dims them to the background color. For example, start
            // 10:00, end 11:00 and now 10:30 give the primary color.
            if(today.compareTo(startDate)>=0 && today.compareTo(endDate)<=0){
                holder.startDay.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
                holder.startMonth.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
                holder.startTime.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
            }
            else{
                holder.startDay.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
                holder.startMonth.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
                holder.startTime.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
            }

            // Only a finished activity, with now after both start and end, has its title, place
            // and speaker dimmed; upcoming and ongoing ones keep normal colors. With the times
            // above, now 11:30 dims the row while 09:00 does not.
            if(today.compareTo(startDate)>0 && today.compareTo(endDate)>0){
                holder.title.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
                holder.place.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
                holder.speakerName.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
            }
            else{
                holder.title.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
                holder.place.setTextColor(ColorDataHolder.getInstance(context).fontColor);
                holder.speakerName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
            }
        }
        catch (Exception e){
            holder.startDay.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
            holder.startMonth.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
            holder.startTime.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
            holder.title.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
            holder.place.setTextColor(ColorDataHolder.getInstance(context).fontColor);
            holder.speakerName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        }
    }

    @Override
    public int getItemCount() {
        // Read live from the getter, matching the list onBindViewHolder indexes.
        return arrayGetter.getArray().size();
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView place;
        TextView startDay;
        TextView startMonth;
        TextView startTime;
        TextView speakerName;
        ImageView eventMap;

        ActivityViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_activity_title);
            place = (TextView) itemView.findViewById(R.id.item_activity_place);
            startDay = (TextView) itemView.findViewById(R.id.item_activity_start_day);
            startMonth = (TextView) itemView.findViewById(R.id.item_activity_start_month);
            startTime = (TextView) itemView.findViewById(R.id.item_activity_start_time);
            speakerName = (TextView) itemView.findViewById(R.id.item_activity_presenter_name);
        }

        public void setStartDate(String sDate) {
            try{
                Calendar c = DateISO.toCalendar(sDate);
                // The pattern yields day, short month and time joined by dashes, for example
                // 05-Mar-14:30, which the split turns into 05, Mar and 14:30; the month
                // abbreviation follows the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-HH:mm");
                String date = dateFormat.format(c.getTime());
                String[] splitted = date.split("-");
                startDay.setText(splitted[0]);
                startMonth.setText(splitted[1]);
                startTime.setText(splitted[2]);
            }
            catch (Exception e){
                startDay.setText("00");
                startMonth.setText("Jan");
                startTime.setText("00:00");
            }

        }
    }
}
