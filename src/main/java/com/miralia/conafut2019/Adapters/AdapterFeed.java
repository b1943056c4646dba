/*
 * Binds feed posts to rows in one of two modes, fixed by which constructor was used. In the getter
 * mode, rows come from Firebase snapshots and read authorName, localized text, authorImage,
 * source, link and date. In the list mode, rows come from ModelPost fields. Both modes share the
 * theme colors from ColorDataHolder. Both also share the date formatters, which pick an English or
 * Portuguese pattern depending on whether the language string resource equals "enus". getItemCount
 * and onBindViewHolder must read the same source, which they do by checking whether arrayGetter is
 * null.
 */
package com.miralia.conafut2019.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.Adapters.Filter.AdapterUsersFilter;
import com.miralia.conafut2019.FirebaseUtils.i18nUtil;
import com.miralia.conafut2019.Models.ModelPost;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DateISO;
import com.miralia.conafut2019.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Renders feed posts as Firebase DataSnapshots read through arrayGetter, or the ModelPost list it
 * was built with.
 */
public class AdapterFeed extends RecyclerView.Adapter<AdapterFeed.PostViewHolder> {

    private final static String TAG = "AdapterFeed";
    private Activity activity;
    private ArrayList<ModelPost> postArrayList;
    /**
     * Is null in list mode; that null is what every other method tests to choose the mode.
     */
    private AdapterUsersFilter.ArrayGetter arrayGetter;

    /**
     * Neither formatter is given a Locale, so month names come from the device's default locale.
     * HH is the 24-hour clock, so 2:07 pm shows as 14:07.
     */
    private SimpleDateFormat dateFormatterEn = new SimpleDateFormat("MMMM dd',' yyyy 'at' HH:mm");
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy 'as' HH:mm");

    public AdapterFeed(Activity activity, AdapterUsersFilter.ArrayGetter arrayGetter) {
        this.activity = activity;
        this.arrayGetter = arrayGetter;
    }

    public AdapterFeed(Activity activity, ArrayList<ModelPost> postArrayList) {
        this.activity = activity;
        this.postArrayList = postArrayList;
    }

    @Override
    public int getItemCount() {
        // The count is read from the getter (or the post list) on every call, so whoever changes
        // that list must notify the adapter.
        return arrayGetter != null ? arrayGetter.getArray().size() : postArrayList.size();
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cellContainer;
        public ImageView userPhoto;
        public ImageView twitterBtn;
        public TextView userName;
        public TextView postMessage;
        public TextView date;
        public ImageView likeBtn, commentBtn;
        public TextView link;

        public PostViewHolder(View view) {
            super(view);
            cellContainer = (LinearLayout) view.findViewById(R.id.itemPostContainer);
            userPhoto = (ImageView) view.findViewById(R.id.itemPostUserPhoto);
            twitterBtn = (ImageView) view.findViewById(R.id.itemPostTwitter);
            userName = (TextView) view.findViewById(R.id.itemPostUserName);
            date = (TextView) view.findViewById(R.id.itemPostDate);
            postMessage = (TextView) view.findViewById(R.id.itemNoPostMessage);

            link = (TextView) view.findViewById(R.id.linkKnowMore);
            // Sets the underline flag once, when the holder is created, so every recycled row
            // keeps it.
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false);

        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        // Positions index the same list that getItemCount measures; without a getter it is the
        // post list, read below.
        final DataSnapshot post = arrayGetter == null ? null : (DataSnapshot) arrayGetter.getArray().get(position);

        final Context context = holder.itemView.getContext();
        // The background and text colors are applied on every bind, so a theme change takes effect
        // when rows are rebound.
        holder.cellContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        //twitter
        int lightBlue = ContextCompat.getColor(activity, R.color.twitterColor);
        // SRC_ATOP paints the background white while keeping its shape.
        holder.twitterBtn.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The icon gets the Twitter color on top of the white background set above.
        holder.twitterBtn.setColorFilter(lightBlue);

        holder.userName.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        holder.postMessage.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        holder.date.setTextColor(ColorDataHolder.getInstance(activity).fontColor);

        // List mode fills the row and returns early, so the snapshot code below never runs with a
        // null post.
        if (post == null) {
            // A ModelPost fills the same fields: author, text, photo, link and date.
            final ModelPost model = postArrayList.get(position);
            holder.userName.setText(model.name);
            holder.postMessage.setText(model.comment);
            // The avatar is reset first because the holder may be recycled, and it is replaced
            // only when a photo URL exists.
            holder.userPhoto.setImageResource(R.drawable.avatar);
            if (model.photoUrl != null) {
                ImageLoader.getInstance().displayImage(model.photoUrl, holder.userPhoto);
            }
            // INVISIBLE hides the marker but keeps its space, so the layout matches snapshot rows.
            holder.twitterBtn.setVisibility(View.INVISIBLE);
            holder.link.setVisibility(model.link == null ? View.GONE : View.VISIBLE);
            holder.link.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Utils.parseUriProtocol(model.link)));
                }
            });
            // The formatter choice matches the snapshot branch; if parsing fails, the date is
            // cleared instead of keeping a recycled value.
            try {
                SimpleDateFormat format = activity.getResources().getString(R.string.language).equals("enus") ? dateFormatterEn : dateFormatter;
                holder.date.setText(format.format(DateISO.toCalendar(model.datetime).getTime()));
            } catch (ParseException e) {
                holder.date.setText("");
            }
            return;
        }

        //Post Info
        holder.userName.setText((String) post.child("authorName").getValue());
        // The post text goes through i18nUtil with the activity, instead of being read straight
        // from the "text" child.
        holder.postMessage.setText(i18nUtil.getString(post, "text", activity));
        holder.userPhoto.setImageResource(R.drawable.avatar);
        // The default avatar is tinted with the font color. The tint is cleared below once a real
        // photo is requested, so photos are not recolored.
        holder.userPhoto.setColorFilter(ColorDataHolder.getInstance(context).fontColor);

        if (post.hasChild("authorImage")) {
            String url = (String) post.child("authorImage").getValue();
            Drawable avatarDrawableFilter = Utils.changeDrawableColor(context, R.drawable.avatar, ColorDataHolder.getInstance(context).fontColor);
            // The photo is cached on disk and in memory. A font-tinted avatar is shown while
            // loading and when the URL is empty.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(avatarDrawableFilter).showImageOnLoading(avatarDrawableFilter).build();
            ImageLoader.getInstance().displayImage(url, holder.userPhoto, options);
            holder.userPhoto.clearColorFilter();
        }

        if (post.hasChild("source")) {
            // Only the exact source "twitter" shows the marker. A missing or different source
            // hides it.
            if (post.child("source").getValue().toString().equals("twitter")) {
                holder.twitterBtn.setVisibility(View.VISIBLE);
            } else {
                holder.twitterBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.twitterBtn.setVisibility(View.INVISIBLE);
        }

        //Buttons
        if (post.child("link").getValue() == null) {
            holder.link.setVisibility(View.GONE);
        } else {
            holder.link.setVisibility(View.VISIBLE);
        }

        holder.link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The link is read again on each click from the captured snapshot.
                String url = post.child("link").getValue().toString();
                if (!url.contains("http")) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            }
        });

        //date
        try {
            Calendar calendar = DateISO.toCalendar((String) post.child("date").getValue());
            // A null calendar leaves the date text untouched.
            if (calendar != null) {
                if(activity.getResources().getString(R.string.language).equals("enus")){
                    holder.date.setText(dateFormatterEn.format(calendar.getTime()));
                }
                else{
                    holder.date.setText(dateFormatter.format(calendar.getTime()));
                }
            }
        } catch (ParseException e) {
            // Logs the parse failure and blanks the date, so a recycled row does not show another
            // post's date.
            Log.e(TAG, e.getMessage(), e);
            holder.date.setText("");
        }

    }

    /**
     * Supplies a list of DataSnapshots by index; the same shape as the AdapterUsersFilter getter
     * the constructor takes.
     */
    public interface ArrayGetter {
        ArrayList<DataSnapshot> getArray();
    }

}
