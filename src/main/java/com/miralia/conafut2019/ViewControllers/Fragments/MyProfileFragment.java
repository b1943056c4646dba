/*
 * Shows the signed-in user's profile card and keeps it in step with that user's record in the
 * Firebase database. onCreateView binds the views, starts loadProfile and wires the link and edit
 * buttons. The database listener then fills the card through currentUserToView, which also hides
 * contact rows that have no value through hideUnusedIcons. currentUser is shared by the listener
 * and the click handlers, so each click acts on the most recently delivered record. Theme colours
 * come from ColorDataHolder, and setColors reapplies them whenever an INTENT_COLOR_CHANGE
 * broadcast arrives between onResume and onPause.
 */
package com.miralia.conafut2019.ViewControllers.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Login.SignUpDetailActivity;
import com.miralia.conafut2019.Managers.UserManager;
import com.miralia.conafut2019.Models.ModelUser;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;

public class MyProfileFragment extends Fragment {

    /**
     * Host activity captured in onCreateView. It is the Context for colours, image tinting and the
     * intents the click handlers start.
     */
    Activity activity;
    private TextView emailBoxTextView, nameTextView, linkedinTextView,
    whatsappTextView, companyTextView, phoneTextView, roleTextView,
    descriptionTextView, externalLinkTextView, editProfile;

    private ImageView photoImageView,
    emailBoxImageView, linkedinImageView,
    whatsappImageView, phoneImageView,
    externalLinkImageView;


    private LinearLayout myProfileCard;
    private LinearLayout emailBoxLinearLayout, linkedinLinearLayout,
    whatsappLinearLayout, phoneLinearLayout,
    externalLinkLinearLayout;

    private KProgressHUD loading;

    private UserManager userManager;
    private FirebaseAuth auth;
    /**
     * Last user record delivered by the database listener. It stays null until the first non-empty
     * snapshot and is replaced on every later change.
     */
    private ModelUser currentUser;
    /**
     * userQuery and userListener are set together in loadProfile, and only when a user is signed
     * in. They are kept so onDestroyView can detach exactly this listener.
     */
    private Query userQuery;
    private ValueEventListener userListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        activity = getActivity();

        getViews(view);

        // The card starts fully transparent so that the alpha animation at the end of onCreateView
        // fades it in.
        myProfileCard.setAlpha(0);

        loading = KProgressHUD.create(getContext())
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        auth = FirebaseAuth.getInstance();
        userManager = new UserManager();
        // This runs before the click listeners and setColors are set up. Its data arrives through
        // an asynchronous callback, so the card is normally filled after onCreateView returns.
        loadProfile();

        externalLinkLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parseUriProtocol turns the stored site text into a Uri for ACTION_VIEW. The row
                // is shown only when site is non-empty, as decided in hideUnusedIcons.
                Uri uri = Utils.parseUriProtocol(currentUser.site);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        linkedinLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialMedia.openLinkedinPage(activity,
                        currentUser.linkedin);
            }
        });
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SignUpDetailActivity.class);
                // Passes the edit flag and the whole current record, serialized by Gson, as extras
                // for SignUpDetailActivity.
                intent.putExtra("fromEdit", true);
                intent.putExtra("user", new Gson().toJson(currentUser, ModelUser.class));
                startActivity(intent);
            }
        });

        setColors();

        myProfileCard.setVisibility(View.VISIBLE);
        myProfileCard.animate().alpha(1);
        return view;
    }

    /**
     * Does nothing when no Firebase user is signed in: the card keeps its empty layout, the HUD is
     * never shown and no listener is registered. Otherwise it looks up the record keyed by the
     * user's uid.
     */
    private void loadProfile() {
        FirebaseUser fbUser = auth.getCurrentUser();

        if (fbUser != null) {
            loading.show();
            // addValueEventListener keeps listening after the first result, so every later change
            // to this user's record runs onDataChange again and refreshes the view, until
            // onDestroyView removes it.
            userQuery = userManager.getUserById(fbUser.getUid());
            userListener = userQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A snapshot with no value means the record does not exist. The previous
                    // currentUser and the view are then left as they are, but the HUD is still
                    // dismissed.
                    if (dataSnapshot.getValue() != null) {
                        currentUser = dataSnapshot.getValue(ModelUser.class);
                        currentUserToView();
                    }
                    loading.dismiss();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read only the HUD is closed, and the card keeps whatever it
                    // showed before.
                    loading.dismiss();
                }
            });
        }
    }

    /**
     * Copies currentUser into the views on every data change. name, company and role are written
     * only when name is present, so a record without a name keeps the previously shown values for
     * those three fields.
     */
    private void currentUserToView() {
        if (currentUser != null) {
            if (currentUser.name != null) {
                nameTextView.setText(currentUser.name);
                companyTextView.setText(currentUser.company);
                roleTextView.setText(currentUser.role);
            }

            descriptionTextView.setText(currentUser.bio);
            linkedinTextView.setText(currentUser.linkedin);
            whatsappTextView.setText(currentUser.whatsapp);
            phoneTextView.setText(currentUser.phone);
            emailBoxTextView.setText(currentUser.email);
            externalLinkTextView.setText(currentUser.site);
            // Starts from the bundled avatar tinted with fontColor. This stays the final image
            // when imageUrl is null.
            photoImageView.setImageResource(R.drawable.avatar);
            photoImageView.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);



            // When there is an image URL, the tinted avatar is shown while loading and for an
            // empty URI, and results are cached in memory and on disk. The tint filter is then
            // cleared so the downloaded photo shows in its own colours.
            if (currentUser.imageUrl != null) {
                Drawable drawable = Utils.changeDrawableColor(activity,
                        R.drawable.avatar,
                        ColorDataHolder.getInstance(activity).fontColor);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).cacheInMemory(true)
                        .showImageForEmptyUri(drawable)
                        .showImageOnLoading(drawable)
                        .build();
                ImageLoader.getInstance().displayImage(currentUser.imageUrl, photoImageView, options);
                photoImageView.clearColorFilter();

            }

            // Gives the LinkedIn icon a background in fontColor with a 10 px corner radius,
            // replacing the flat colour that setColors applied.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(10);
            gd.setColor(ColorDataHolder.getInstance(activity).fontColor);
            linkedinImageView.setBackground(gd);
            hideUnusedIcons();
        }
    }

    /**
     * Each of the five contact rows is VISIBLE only when its field is non-null and not the empty
     * string; otherwise it is GONE and takes no space. Both branches are set on every call because
     * the listener can fire again after a field has been cleared.
     */
    private void hideUnusedIcons() {
        if (currentUser.email != null
                && !currentUser.email.equals("")) {
            emailBoxLinearLayout.setVisibility(View.VISIBLE);
        } else {
            emailBoxLinearLayout.setVisibility(View.GONE);
        }

        if (currentUser.linkedin != null
                && !currentUser.linkedin.equals("")) {
            linkedinLinearLayout.setVisibility(View.VISIBLE);
        } else {
            linkedinLinearLayout.setVisibility(View.GONE);
        }

        if (currentUser.whatsapp != null
                && !currentUser.whatsapp.equals("")) {
            whatsappLinearLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappLinearLayout.setVisibility(View.GONE);
        }

        if (currentUser.phone != null
                && !currentUser.phone.equals("")) {
            phoneLinearLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLinearLayout.setVisibility(View.GONE);
        }

        if (currentUser.site != null
                && !currentUser.site.equals("")) {
            externalLinkLinearLayout.setVisibility(View.VISIBLE);
        } else {
            externalLinkLinearLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause. Colour updates therefore reach this
        // fragment only while it is resumed, and each register is matched by one unregister.
        getActivity().registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        FBAnalytics.sendScreenEvent(getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", getClass().getSimpleName());

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(colorChange);
        super.onPause();
    }

    /**
     * Detaches the persistent listener so its callbacks stop touching the views of a destroyed
     * layout. The null check covers the case where loadProfile found no signed-in user.
     */
    @Override
    public void onDestroyView() {
        if (userListener != null) {
            userQuery.removeEventListener(userListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the action bar title. The cast requires the host to be an AppCompatActivity with a
        // support action bar set.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void getViews(View view){
        emailBoxTextView = view.findViewById(R.id.my_profile_emailbox);
        nameTextView = view.findViewById(R.id.my_profile_name);
        linkedinTextView = view.findViewById(R.id.my_profile_linkedin);
        whatsappTextView = view.findViewById(R.id.my_profile_whatsapp);
        companyTextView = view.findViewById(R.id.my_profile_company);
        phoneTextView = view.findViewById(R.id.my_profile_phone);
        roleTextView = view.findViewById(R.id.my_profile_role);
        editProfile = view.findViewById(R.id.myProfileEdit);
        descriptionTextView = view.findViewById(R.id.my_profile_description);
        externalLinkTextView = view.findViewById(R.id.my_profile_external_link);

        photoImageView = view.findViewById(R.id.my_profile_photo);
        emailBoxImageView = view.findViewById(R.id.my_profile_emailbox_icon);
        linkedinImageView = view.findViewById(R.id.my_profile_linkedin_icon);
        whatsappImageView = view.findViewById(R.id.my_profile_whatsapp_icon);
        phoneImageView = view.findViewById(R.id.my_profile_phone_icon);
        externalLinkImageView = view.findViewById(R.id.my_profile_external_link_icon);

        myProfileCard = view.findViewById(R.id.my_profile_card);

        emailBoxLinearLayout = view.findViewById(R.id.my_profile_emailbox_field);
        linkedinLinearLayout = view.findViewById(R.id.my_profile_linkedin_field);
        whatsappLinearLayout = view.findViewById(R.id.my_profile_whatsapp_field);
        phoneLinearLayout = view.findViewById(R.id.my_profile_phone_field);
        externalLinkLinearLayout = view.findViewById(R.id.my_profile_external_link_field);
    }

    /**
     * Reads ColorDataHolder on every call rather than caching it, so rerunning this from the
     * colour broadcast picks up the new values. The name uses primaryColor and the edit button
     * uses accentColor with buttonFontColor text; everything else uses fontColor.
     */
    private void setColors() {

        editProfile.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor,
                PorterDuff.Mode.SRC_ATOP);
        editProfile.setTextColor(ColorDataHolder.getInstance(activity).buttonFontColor);

        emailBoxImageView.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        linkedinImageView.setBackgroundColor(ColorDataHolder.getInstance(activity).fontColor);
        whatsappImageView.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        phoneImageView.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        externalLinkImageView.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        nameTextView.setTextColor(ColorDataHolder.getInstance(activity).primaryColor);
        emailBoxTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        linkedinTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        whatsappTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        companyTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        phoneTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        roleTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        descriptionTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        externalLinkTextView.setTextColor(ColorDataHolder.getInstance(activity).fontColor);

    }

    /**
     * Fires only between onResume and onPause. It reapplies colours to the fixed views but does
     * not rerun currentUserToView.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setColors();
        }
    };
}
