/*
 * Lists sponsors from a Firebase Realtime Database path, "sponsors" by default, in a RecyclerView
 * that follows live changes. onCreate sets up the colored toolbar and builds SponsorAdapter on the
 * reference. The adapter keeps a FirebaseArray of child snapshots and turns each add, change,
 * removal or move into the matching RecyclerView notification. Each row shows a logo, a name and a
 * subtitle, and may open a link. A subclass can swap the path and the toolbar title through
 * setFirebaseReference and setTitle, which must run before this onCreate reads them. Colors come
 * from ColorDataHolder and are reapplied on an INTENT_COLOR_CHANGE broadcast while the screen is
 * resumed.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.FirebaseArray;
import com.miralia.conafut2019.Utils.Utils;

public class SponsorsActivity extends BaseActivity {
    public TextView toolbarTitle;
    private SponsorAdapter adapter;
    private RecyclerView sponsorsView;
    private Toolbar toolbar;
    private FrameLayout sponsorFrameLayout;
    private ImageView sponsorImageView;
    Activity activity = this;
    /**
     * Database path whose children become rows. It is read once in onCreate, so changing it
     * afterwards does not change the shown list.
     */
    private String firebaseReference = "sponsors";
    /** A title set before onCreate replaces the sponsors string in the toolbar. */
    private String title;

    /**
     * Recolors the status bar, the toolbar and both backgrounds, then rebinds every row so the
     * rows pick up the new font color in onBindViewHolder.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.setColorStatusBarPrimaryColor(activity);
            toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
            toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
            toolbar.setNavigationIcon(Utils.changeDrawableColor(activity, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
            sponsorFrameLayout.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            sponsorsView.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            adapter.notifyDataSetChanged();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title != null ? title : getResources().getString(R.string.sponsors));
        Utils.setColorStatusBarPrimaryColor(activity);

        // The plain reference serves as the query, so rows follow the default child order under
        // the path.
        DatabaseReference sponsorsReference = FirebaseDatabase.getInstance().getReference(firebaseReference);
        sponsorsView = (RecyclerView) findViewById(R.id.activity_sponsors_recycler);
        sponsorsView.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        sponsorsView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter begins listening as soon as it is built, and rows appear as snapshots
        // arrive.
        adapter = new SponsorAdapter(sponsorsReference);
        sponsorsView.setAdapter(adapter);
        sponsorFrameLayout = (FrameLayout) findViewById(R.id.activity_sponsors_frame);
        sponsorFrameLayout.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
    }

    /**
     * Takes effect only if called before onCreate builds the reference, for example by a subclass
     * ahead of super.onCreate.
     */
    protected void setFirebaseReference (String firebaseReference) {
        this.firebaseReference = firebaseReference;
    }

    protected void setTitle (String title) {
        this.title = title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; every other item goes to the default
        // handling.
        if(id == android.R.id.home){
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Registered on resume and removed on pause as a pair, so the receiver only runs while the
        // screen is visible and is never unregistered twice.
        activity.registerReceiver(this.colorChange,new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }
    @Override
    public void onPause() {
        activity.unregisterReceiver(this.colorChange);
        super.onPause();
    }

    /**
     * Static, so it keeps no reference to the activity; rows get their context from their own
     * views.
     */
    public static final class SponsorAdapter
            extends RecyclerView.Adapter<SponsorAdapter.ViewHolder> {

        /**
         * Ordered child snapshots kept in step with the database; an index in this list is the
         * adapter position.
         */
        private FirebaseArray snapshots;

        public SponsorAdapter(Query query) {
            snapshots = new FirebaseArray(query);
            // Each event carries positions in snapshots after the change. Moved passes both
            // positions, so a row moving from 3 to 0 gives notifyItemMoved(3, 0). Any other event
            // type throws IllegalStateException.
            snapshots.setOnChangedListener(new FirebaseArray.OnChangedListener() {
                @Override
                public void onChanged(EventType type, int index, int oldIndex) {
                    switch (type) {
                        case Added:
                            notifyItemInserted(index);
                            break;
                        case Changed:
                            notifyItemChanged(index);
                            break;
                        case Removed:
                            notifyItemRemoved(index);
                            break;
                        case Moved:
                            notifyItemMoved(oldIndex, index);
                            break;
                        default:
                            throw new IllegalStateException("Incomplete case statement");
                    }
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    SponsorAdapter.this.onCancelled(error);
                }
            });
        }

        /**
         * A cancelled listen, such as a denied read, is only logged as a warning with the error
         * turned into an exception, and the list keeps whatever rows it already had.
         */
        protected void onCancelled(DatabaseError error) {
            Log.w("FirebaseRecyclerAdapter", error.toException());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false because RecyclerView adds the row view itself.
            View contactView = inflater.inflate(R.layout.item_sponsor_row, parent, false);
            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Populate the data into the template view using the data object
            DataSnapshot snapshot = snapshots.getItem(position);

            // The image is requested only when the node has an imageUrl. A null or empty URL, and
            // the time while loading, both show the white placeholder. Results are cached on disk
            // and in memory. Without one, a recycled row drops the logo it showed before.
            if(snapshot.hasChild("imageUrl")) {
                String imageUrl = snapshot.child("imageUrl").getValue(String.class);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .showImageForEmptyUri(R.color.white)
                        .showImageOnLoading(R.color.white)
                        .build();
                ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
                viewHolder.image.setImageDrawable(null);
            }

            // A missing name or subtitle gives null, and setText(null) leaves the view empty, so a
            // recycled row does not keep old text.
            viewHolder.name.setText(snapshot.child("name").getValue(String.class));
            viewHolder.link.setText(snapshot.child("subtitle").getValue(String.class));

            // A row opens something only when it has a urlLink. It then opens that address with
            // ACTION_VIEW from the row's own context. A recycled row without one opens nothing.
            if(snapshot.hasChild("urlLink")) {
                final String url = snapshot.child("urlLink").getValue(String.class);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Utils.parseUriProtocol(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        viewHolder.itemView.getContext().startActivity(intent);
                    }
                });
            } else {
                viewHolder.itemView.setOnClickListener(null);
            }
            // The font color is read on every bind, so the notifyDataSetChanged after a color
            // broadcast recolors every row.
            viewHolder.name.setTextColor(ColorDataHolder.getInstance(viewHolder.itemView.getContext()).fontColor);
            viewHolder.link.setTextColor(ColorDataHolder.getInstance(viewHolder.itemView.getContext()).fontColor);
        }

        @Override
        public int getItemCount() {
            // Size of the live snapshot list; it stays consistent with the insert and remove
            // notifications above.
            return snapshots.getCount();
        }

        public static final class ViewHolder extends RecyclerView.ViewHolder {

            // Your holder should contain a member variable
            // for any view that will be set as you render a row
            public TextView name;
            public TextView link;
            public ImageView image;
            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            public ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);

                // Views from item_sponsor_row; onBindViewHolder writes to all three on every bind.
                name = (TextView) itemView.findViewById(R.id.sponsor_row_name);
                link = (TextView) itemView.findViewById(R.id.sponsor_row_link);
                image = (ImageView) itemView.findViewById(R.id.sponsor_row_image);
            }
        }
    }
}
