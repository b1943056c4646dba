/*
 * Shows a list of user records from the Realtime Database as rows with a name, company, localized
 * role, photo and LinkedIn button, and opens a profile screen when a row is tapped. The list is
 * never stored here: both getItemCount and onBindViewHolder ask the ArrayGetter for it on each
 * call, so the caller owns the data and must notify the adapter after changing it. Colors come
 * from the shared ColorDataHolder on every bind, so rows bound after a color change use the new
 * colors.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.FirebaseUtils.i18nUtil;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.FriendProfileActivity;

import java.util.ArrayList;

public class AdapterUsersFilter extends RecyclerView.Adapter<AdapterUsersFilter.UserViewHolder> {
    private Context context;
    private ArrayGetter arrayGetter;
    private Activity activityReference;


    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise; the
     * Activity reference is needed by i18nUtil to read the language resource.
     */
    public AdapterUsersFilter(Context context, ArrayGetter arrayGetter) {
        this.context = context;
        activityReference = (Activity) context;
        this.arrayGetter = arrayGetter;

    }

    @Override
    public AdapterUsersFilter.UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new AdapterUsersFilter.UserViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {

        // The snapshot is held in a final local so the click listeners below, which replace those
        // from any earlier bind of this recycled holder, open the user of this position.
        final DataSnapshot user = arrayGetter.getArray().get(position);

        //Prepare data
        holder.name.setText((String) user.child("name").getValue());
        holder.companyName.setText((String) user.child("company").getValue());
        holder.roleName.setText(i18nUtil.getString(user,"role",activityReference));

        holder.linearLayout.setBackgroundColor(ColorDataHolder.getInstance(context).backgroundColor);

        // Holders are recycled, so the photo is reset to the tinted placeholder on every bind;
        // otherwise a row whose user has no imageUrl would keep the previous user's photo.
        holder.userPhoto.setImageResource(R.drawable.avatar);
        holder.userPhoto.setColorFilter(ColorDataHolder.getInstance(context).fontColor);

        holder.name.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        holder.companyName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        holder.roleName.setTextColor(ColorDataHolder.getInstance(context).fontColor);


        // A null or empty imageUrl leaves the tinted placeholder in place; only a non-empty URL is
        // handed to the image loader.
        if (user.child("imageUrl").getValue() != null) {
            if (!user.child("imageUrl").getValue().equals("")) {

                // The placeholder is recolored with the font color so it matches the tint used
                // when no photo is loaded, both while loading and for an empty URI.
                Drawable avatar = Utils.changeDrawableColor(context, R.drawable.avatar, ColorDataHolder.getInstance(context).fontColor);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).cacheInMemory(true)
                        .showImageForEmptyUri(avatar)
                        .showImageOnLoading(avatar)
                        .build();

                ImageLoader.getInstance().displayImage((String) user.child("imageUrl").getValue(), holder.userPhoto, options);
                // The tint is removed so the loaded photo shows in its own colors instead of being
                // filtered by the font color.
                holder.userPhoto.clearColorFilter();

            }
        }

        holder.linkedin.setBackground(roundedShape());

        // The button shows only when the linkedin child exists and is not empty; GONE also removes
        // its space from the row.
        if (user.child("linkedin").getValue() != null && !user.child("linkedin").getValue().equals("")) {
            holder.linkedin.setVisibility(View.VISIBLE);
        } else {
            holder.linkedin.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendProfileActivity.class);
                // The snapshot key is passed as "uid", which the profile screen receives to
                // identify the user.
                intent.putExtra("uid", user.getKey());
                context.startActivity(intent);

            }
        });


        holder.linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String linkedInProfile = (String) user.child("linkedin").getValue();
                SocialMedia.openLinkedinPage(context, linkedInProfile);

            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayGetter.getArray().size();
    }


    /**
     * Builds a new drawable on each call, so each row's button gets its own background filled with
     * the current font color and corners rounded by 10 pixels.
     */
    private GradientDrawable roundedShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setColor(ColorDataHolder.getInstance(context).fontColor);
        return shape;
    }


    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView companyName;
        TextView roleName;
        ImageView userPhoto;
        ImageView linkedin;
        LinearLayout linearLayout;

        UserViewHolder(View itemView) {
            super(itemView);
            linkedin = itemView.findViewById(R.id.itemUserLikedin);
            name = itemView.findViewById(R.id.item_user_name);
            userPhoto = itemView.findViewById(R.id.item_user_image);
            companyName = itemView.findViewById(R.id.item_user_company);
            roleName = itemView.findViewById(R.id.item_user_role);
            linearLayout = itemView.findViewById(R.id.item_user_layout);
        }
    }


    /**
     * Supplies the current list at call time; the position passed to onBindViewHolder indexes into
     * it, so it must not shrink without the adapter being notified.
     */
    public interface ArrayGetter {

        public ArrayList<DataSnapshot> getArray();

    }

}
