/*
 * Binds speaker profiles from a Firebase query into RecyclerView rows through FirebaseUI's
 * FirebaseRecyclerAdapter, which turns each snapshot into a ModelProfile and calls
 * populateViewHolder for each row. Each bind fills name, company and role, then either tints a
 * placeholder avatar or loads the remote photo. It shows a LinkedIn button only when a link
 * exists, recolors the text from ColorDataHolder, and makes the row open SpeakerProfileActivity
 * with its database key. The context field is refreshed on every bind and shared with roundedShape
 * and the LinkedIn click handler.
 */
package com.miralia.conafut2019.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.Query;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.Models.ModelProfile;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;

public class AdapterSpeaker extends FirebaseRecyclerAdapter<ModelProfile, AdapterSpeaker.UserViewHolder> {

    /**
     * Set from the holder's view on each bind, so it is null until the first row is populated;
     * roundedShape and the LinkedIn listener both read it.
     */
    Context context;

    public AdapterSpeaker(Query ref) {
        // Passes the model class, row layout and holder class so the base adapter can inflate
        // item_user, create UserViewHolder instances through their View constructor and convert
        // each snapshot to ModelProfile.
        super(ModelProfile.class, R.layout.item_user, UserViewHolder.class, ref);
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView userPhoto;
        TextView companyName;
        TextView roleName;
        ImageView linkedin;

        public UserViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_user_name);
            userPhoto = (ImageView) itemView.findViewById(R.id.item_user_image);
            companyName = (TextView) itemView.findViewById(R.id.item_user_company);
            roleName = (TextView) itemView.findViewById(R.id.item_user_role);
            linkedin = (ImageView) itemView.findViewById(R.id.itemUserLikedin);
        }
    }

    @Override
    protected void populateViewHolder(final UserViewHolder holder, final ModelProfile model, final int position) {

        context = holder.itemView.getContext();

        holder.name.setText(model.name);
        holder.companyName.setText(model.company);
        holder.roleName.setText(model.role);
        // Rows are recycled, so the avatar and tint are reset on every bind; without this a row
        // with no imageUrl would keep the previous speaker's photo.
        holder.userPhoto.setImageResource(R.drawable.avatar);
        holder.userPhoto.setColorFilter(ColorDataHolder.getInstance(context).fontColor);

        if (model.imageUrl != null) {
            Drawable defaultProfileImage = Utils.changeDrawableColor(context, R.drawable.avatar, ColorDataHolder.getInstance(context).fontColor);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(defaultProfileImage)
                    .showImageOnLoading(defaultProfileImage)
                    .build();

            ImageLoader.getInstance().displayImage(model.imageUrl, holder.userPhoto, options);

            // The tint only suits the placeholder; clearing it lets the loaded photo keep its own
            // colors.
            holder.userPhoto.clearColorFilter();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startProfileActivity = new Intent(holder.itemView.getContext(), SpeakerProfileActivity.class);
                // The key is looked up from the adapter position at click time, so it stays
                // correct if rows shifted after this bind.
                startProfileActivity.putExtra("profile", getRef(holder.getAdapterPosition()).getKey());
                holder.itemView.getContext().startActivity(startProfileActivity);
            }
        });

        // Visibility is set in both branches because a recycled row may still carry the previous
        // speaker's LinkedIn state.
        if (model.linkedin != null && !model.linkedin.equals(""))
            holder.linkedin.setVisibility(View.VISIBLE);
        else
            holder.linkedin.setVisibility(View.GONE);

        holder.linkedin.setBackground(roundedShape());
        holder.linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialMedia.openLinkedinPage(context, model.linkedin);
            }
        });

        holder.companyName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        holder.roleName.setTextColor(ColorDataHolder.getInstance(context).fontColor);
        holder.name.setTextColor(ColorDataHolder.getInstance(context).fontColor);
    }

    private GradientDrawable roundedShape(){
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setColor(ColorDataHolder.getInstance(context).fontColor);

        return bgShape;
    }
}
