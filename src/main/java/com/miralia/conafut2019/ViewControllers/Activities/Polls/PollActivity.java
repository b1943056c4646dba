/*
 * Shows one poll and records the user's vote in Firebase Realtime Database. The poll node is
 * polls/<referenceKey>/<pollKey>, built from the "activity" and "poll" intent extras. onCreate
 * reads the poll's title once and streams its options through FilterFirebaseQuery into
 * AdapterPollOptions. The adapter then decides whether the submit button gets a click handler or
 * is hidden. Submitting runs one transaction over the whole poll node that marks the user and
 * raises the option and poll counts, then closes the screen. Colors come from ColorDataHolder and
 * are reapplied on an INTENT_COLOR_CHANGE broadcast while the screen is resumed.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Polls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.Adapters.AdapterPollOptions;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PollActivity extends BaseActivity {
    private ModelActivity currentActivity;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView pollRecyclerView;
    private TextView description;
    private TextView submitButton;
    private ScrollView background;

    /**
     * Key of the poll under the activity's node; read from the "poll" extra and used to build
     * every Firebase path in this screen.
     */
    private String pollKey;
    private Long usersCount;
    private AdapterPollOptions adapter;
    /**
     * Live source of the option snapshots; the adapter reads its output array through a getter,
     * and onDestroy calls its cleanup.
     */
    private FilterFirebaseQuery filterFirebaseQuery;
    /**
     * Spinner HUD shown during the title read and during the vote transaction; each end path of
     * both of these dismisses it.
     */
    private KProgressHUD loading;

    private Activity activity = this;

    /**
     * Rebinds the option rows and recolors the screen when the app's colors change; it is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
            setColors();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        // Both extras must be present: the address below dereferences currentActivity, and pollKey
        // becomes part of the path.
        currentActivity = getIntent().getParcelableExtra("activity");
        pollKey = getIntent().getStringExtra("poll");
        // Views are looked up first because setColors writes to every one of them.
        getViews();
        setColors();
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.poll));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        loading = KProgressHUD.create(activity).
                setDimAmount(0.5f).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // The title read, the options query and the transaction all use this node. For example,
        // referenceKey "a1" and pollKey "p2" give polls/a1/p2, and the options sit under its
        // "options" child.
        final String address = "polls/" + currentActivity.referenceKey + "/" + pollKey;

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        final DatabaseReference ref = db.getReference(address);
        loading.show();
        // This reads the title once. Only the "enus" language uses "title_enus", and only when
        // that child exists; every other case uses "title". Each branch, and a refused read,
        // dismisses the loading HUD.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String language = getResources().getString(R.string.language);
                String querryTitle = "title";
                if(language.equals("enus")){
                    if(dataSnapshot.hasChild("title_" + language)){
                        querryTitle = querryTitle + "_" + language;
                        description.setText(dataSnapshot.child(querryTitle).getValue().toString());
                        loading.dismiss();
                    } else {
                        description.setText(dataSnapshot.child("title").getValue().toString());
                        loading.dismiss();
                    }
                } else{
                    description.setText(dataSnapshot.child("title").getValue().toString());
                    loading.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loading.dismiss();
            }
        });

        // The filter passes every option through unchanged, so the list shows all children of
        // options in the order the query delivers them. On each refresh the adapter is only told
        // to rebind; it pulls the current list through the getter below rather than keeping its
        // own copy.
        filterFirebaseQuery = new FilterFirebaseQuery(address + "/options", new FilterFirebaseQuery.ArrayFilter() {
            @Override
            public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> arrayList) {
                return arrayList;
            }
        }, new FilterFirebaseQuery.DataListener() {
            @Override
            public void onRefresh(ArrayList<DataSnapshot> arrayList) {
                adapter.notifyDataSetChanged();
            }
        });

        // The adapter calls notifyEditable to say whether voting is allowed. Only when it is does
        // the submit button get a click handler; otherwise the button is hidden.
        adapter = new AdapterPollOptions(activity, new AdapterPollOptions.ArrayGetter() {
            @Override
            public ArrayList<DataSnapshot> getArray() {
                return filterFirebaseQuery.getOutArray();
            }
        }, new AdapterPollOptions.EditionListener() {
            @Override
            public void notifyEditable(boolean editable) {
                if(editable){
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A vote needs at least one option marked true in the adapter's answer
                            // map, which is keyed by option key. With none marked, a toast asks
                            // for a choice and nothing is sent.
                            boolean optionSelected = false;

                            for (Map.Entry<String, Boolean> option : adapter.getOptionsAnswers().entrySet()) {
                                if (option.getValue())
                                    optionSelected = true;
                            }

                            if (optionSelected) {
                                loading.show();
                                submitToFirebase(adapter.getOptionsAnswers(), address);
                            } else {
                                Toast.makeText(activity, "Por favor, escolha uma opção.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    submitButton.setVisibility(View.GONE);
                }
            }
        });

        pollRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        pollRecyclerView.setAdapter(adapter);
    }

    /**
     * Writes the chosen options into the poll node as one transaction, so concurrent voters do not
     * overwrite each other's counts. Firebase may run doTransaction more than once against fresher
     * data, so every change is rebuilt from mutableData alone. The address is the poll node, not
     * its options child.
     */
    private void submitToFirebase(final HashMap<String, Boolean> optionsAnswers, final String address) {
        final DatabaseReference votesReference = FirebaseDatabase.getInstance().getReference()
                .child(address);
        votesReference.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Needs a signed-in user, because getCurrentUser returns null when nobody is
                // signed in.
                String userUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                for (Map.Entry<String, Boolean> option : optionsAnswers.entrySet()) {
                    if (option.getValue()) {
                        // The user is marked under each chosen option. That option's count starts
                        // at 1 when absent and otherwise grows by one; it is read as Long because
                        // the database returns whole numbers that way.
                        mutableData.child("options").child(option.getKey()).child("votesByUser").child(userUid).setValue("1");

                        if(mutableData.child("options").child(option.getKey())
                                .hasChild("count")){
                            Long qtd = (Long) mutableData.child("options").child(option.getKey())
                                    .child("count").getValue();
                            mutableData.child("options").child(option.getKey())
                                    .child("count").setValue(qtd+1);
                        } else {
                            mutableData.child("options").child(option.getKey())
                                    .child("count").setValue(1);
                        }
                        // The poll-level user mark and count are updated inside the loop, so the
                        // poll count grows once per chosen option. For example, with two options
                        // chosen and a stored count of 5, it ends at 7.
                        mutableData.child("votesByUser").child(userUid).setValue("1");

                        if(mutableData.hasChild("count")){
                            Long qtd = (Long) mutableData.child("count").getValue();
                            mutableData.child("count").setValue(qtd+1);
                        } else {
                            mutableData.child("count").setValue(1);
                        }
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean complete, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    loading.dismiss();
                    Toast.makeText(activity, "Não foi possível enviar sua resposta agora. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                } else {
                    loading.dismiss();
                    // Sent once, for the vote that was stored.
                    FBAnalytics.sendActionEvent("Poll Vote", activity);
                    Toast.makeText(activity, "Obrigado pela resposta!", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        });
    }

    /**
     * Reads the poll's count once and hands it to the callback. The value may be null when no
     * count is stored, since a missing node yields a null value. A cancelled read calls nothing
     * back.
     */
    public void getUsersCount(final PollCalculationCallback callback) {
        final String address = "polls" + "/" + currentActivity.referenceKey + "/" + pollKey;
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference pollCountReference = db.getReference(address);

        if (pollCountReference.child("count") != null) {
            pollCountReference.child("count").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Long usersCount = (Long) dataSnapshot.getValue();
                    callback.getUsersCount(usersCount);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            callback.getUsersCount(0L);
        }
    }

    private void getViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        background = (ScrollView) findViewById(R.id.activity_poll_scroll_view);
        description = (TextView) findViewById(R.id.activity_poll_desc);
        submitButton = (TextView) findViewById(R.id.activity_poll_submit_button);
        pollRecyclerView = (RecyclerView) findViewById(R.id.activity_poll_recycler_view);
    }

    /**
     * Reads each color from ColorDataHolder at call time, so calling it again after a change
     * applies the new values; the status bar follows the primary color.
     */
    private void setColors() {
        background.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        submitButton.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);
        description.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        Utils.setColorStatusBarPrimaryColor(activity);
    }


    @Override
    public void onResume() {
        // Registered on resume and removed on pause as a matched pair. Unregistering a receiver
        // that is not registered throws, so these two calls must stay together.
        activity.registerReceiver(this.colorChange,new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }
    @Override
    public void onPause() {
        activity.unregisterReceiver(this.colorChange);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Calls cleanup on the options query created in onCreate as the screen is destroyed, which
        // is why that query is kept as a field.
        filterFirebaseQuery.cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen, returning to whatever opened it.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives the stored poll count from the asynchronous read in getUsersCount.
     */
    public interface PollCalculationCallback {
        void getUsersCount(Long usersCount);
    }
}
