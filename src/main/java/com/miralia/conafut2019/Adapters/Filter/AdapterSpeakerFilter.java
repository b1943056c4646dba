/*
 * Shows a caller-supplied list of speaker snapshots in the same item_user rows as AdapterSpeaker,
 * reading fields straight from each DataSnapshot instead of a model class. Count and bind both go
 * through the getter, so the rows follow the list the getter currently returns. Each bind sets
 * name, company and a localized role, loads or tints the avatar, and toggles the LinkedIn button.
 * It also attaches clicks that open SpeakerProfileActivity or the LinkedIn page for that snapshot.
 */
package com.miralia.conafut2019.Adapters.Filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.FirebaseUtils.i18nUtil;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;

import java.util.ArrayList;

public class AdapterSpeakerFilter extends RecyclerView.Adapter<AdapterSpeakerFilter.SpeakerViewHolder>{

    private Context context;
    private Activity activityReference;
    private AdapterUsersFilter.ArrayGetter arrayGetter;

    public interface ArrayGetter{
        public ArrayList<DataSnapshot> getArray();
    }

    /**
     * The getter type is AdapterUsersFilter.ArrayGetter, so callers supply that interface; the
     * context must be an Activity or the cast throws ClassCastException.
     */
    public AdapterSpeakerFilter(Context context, AdapterUsersFilter.ArrayGetter arrayGetter){
        this.context = context;
        this.activityReference = (Activity)context;
        this.arrayGetter = arrayGetter;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);
        return new SpeakerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SpeakerViewHolder holder, int position) {

        final DataSnapshot speaker  = arrayGetter.getArray().get(position);

        // Replaced on every bind with the row's context, which roundedShape and the LinkedIn
        // listener then read.
        context = holder.itemView.getContext();
        // The casts assume string values, so a node of another type throws ClassCastException; a
        // missing node gives null, which TextView shows as empty text.
        holder.name.setText((String) speaker.child("name").getValue());
        holder.companyName.setText((String) speaker.child("company").getValue());
        // The role text is chosen by i18nUtil from the snapshot's role key and the activity.
        holder.roleName.setText(i18nUtil.getString(speaker, "role", activityReference));

        holder.userPhoto.setImageResource(R.drawable.avatar);
        holder.userPhoto.setColorFilter(ColorDataHolder.getInstance(context).fontColor);


        // Unlike AdapterSpeaker, this also skips an empty imageUrl, leaving the tinted placeholder
        // in place.
        if (speaker.child("imageUrl").getValue() != null
                && !speaker.child("imageUrl").getValue().equals("")) {
            Drawable defaultProfileImage = Utils.changeDrawableColor(context, R.drawable.avatar, ColorDataHolder.getInstance(context).fontColor);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(defaultProfileImage)
                    .showImageOnLoading(defaultProfileImage)
                    .build();

            ImageLoader.getInstance().displayImage((String) speaker.child("imageUrl").getValue(), holder.userPhoto, options);

            // Removes the placeholder tint so the loaded photo keeps its own colors.
            holder.userPhoto.clearColorFilter();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startProfileActivity = new Intent(holder.itemView.getContext(),SpeakerProfileActivity.class);
                // The key comes from the snapshot captured at bind time, not from the adapter
                // position at click time.
                startProfileActivity.putExtra("profile",speaker.getKey());
                holder.itemView.getContext().startActivity(startProfileActivity);
            }
        });


        if(speaker.child("linkedin").getValue() != null && !speaker.child("linkedin").getValue().equals(""))
            holder.linkedin.setVisibility(View.VISIBLE);
        else
            holder.linkedin.setVisibility(View.GONE);

        holder.linkedin.setBackground(roundedShape());
        holder.linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read again from the captured snapshot at click time; the button is
                // hidden when the link is null or empty.
                SocialMedia.openLinkedinPage(context,(String) speaker.child("linkedin").getValue());
            }
        });

        holder.companyName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        holder.roleName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        holder.name.setTextColor(ColorDataHolder.getInstance(context).fontColor);
    }

    @Override
    public int getItemCount() {
        return arrayGetter.getArray().size();
    }

    private GradientDrawable roundedShape(){
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setColor(ColorDataHolder.getInstance(context).fontColor);

        return bgShape;
    }

    public static class SpeakerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView userPhoto;
        TextView companyName;
        TextView roleName;
        ImageView linkedin;

        public SpeakerViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_user_name);
            userPhoto = (ImageView) itemView.findViewById(R.id.item_user_image);
            companyName = (TextView) itemView.findViewById(R.id.item_user_company);
            roleName = (TextView) itemView.findViewById(R.id.item_user_role);
            linkedin = (ImageView)itemView.findViewById(R.id.itemUserLikedin);
        }
    }
}
