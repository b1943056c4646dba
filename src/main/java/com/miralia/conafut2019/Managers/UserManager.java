/*
 * Creates a user record under users/<uid> only when none exists yet, and exposes the users and
 * profiles nodes as queries. If a Facebook access token is present, it first asks the Graph API
 * "me" endpoint for the work field and fills company and role from the first entry. It then runs
 * the existence check and write. Without a token, it checks and writes at once. The public setWork
 * fills the same fields without touching the database and hands the user to the listener.
 * mDatabase is assigned only in createUserIfNotExist, which the private setWork depends on.
 */
package com.miralia.conafut2019.Managers;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.miralia.conafut2019.Models.ModelUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
    private static final String TAG = UserManager.class.getSimpleName();
    private DatabaseReference mDatabase;
    /**
     * Called from the public setWork's finally block, so it must be set before that method runs.
     */
    private OnDataRetrieveListener listener;

    public void setOnDataRetrieveListener(OnDataRetrieveListener listener) {
        this.listener = listener;
    }

    public interface OnDataRetrieveListener {
        public void onDataRetrieve(ModelUser user);
    }

    public void createUserIfNotExist(final String userUid, final ModelUser dbUser) {
        // Assigned before branching because both the direct check below and the private setWork
        // callback write through it.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        if (AccessToken.getCurrentAccessToken() != null) {
            setWork(dbUser, userUid);
        } else {
            // A single read of users/<uid>. The user is written only when the snapshot does not
            // exist, so an existing record is never overwritten. A cancelled read writes nothing.
            mDatabase.child("users/" + userUid).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        mDatabase.child("users").child(userUid).setValue(dbUser);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Returns the plain users reference as a Query, with no ordering applied.
     */
    public Query getQuery() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users");
        return ref;
    }

    public Query getUserById(String userUid) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users/" + userUid);
        return ref;
    }

    /**
     * The existence check and write happen inside the Graph callback, after parsing, so a new
     * record includes whatever work data was found.
     */
    private void setWork(final ModelUser user, final String fbUserUid) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // A missing work array, an empty array, or a missing employer or position
                        // throws and is only logged. The user is then saved without those fields,
                        // or with company set but role unset if only position is missing.
                        try {
                            JSONArray works = object.getJSONArray("work");
                            JSONObject firstWorkObj = (JSONObject) works.get(0);

                            user.company = ((JSONObject) firstWorkObj.get("employer")).get("name").toString();
                            user.role = ((JSONObject) firstWorkObj.get("position")).get("name").toString();
                        } catch (Exception e) {
                            Log.d("Erro", "Json");
                        }

                        mDatabase.child("users/" + fbUserUid).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (!dataSnapshot.exists()) {
                                    mDatabase.child("users").child(fbUserUid).setValue(user);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                });
        Bundle parameters = new Bundle();
        // Requests only the work field, localized to pt_BR. executeAsync returns immediately and
        // the callback runs later.
        parameters.putString("fields", "work");
        parameters.putString("locale", "pt_BR");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Parses the work data the same way as the private variant but writes nothing. The listener is
     * invoked in finally, so it fires whether parsing succeeds or fails, and a null listener would
     * throw NullPointerException there.
     */
    public void setWork(final ModelUser user) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            JSONArray works = object.getJSONArray("work");
                            JSONObject firstWorkObj = (JSONObject) works.get(0);
                            user.company = ((JSONObject) firstWorkObj.get("employer")).get("name").toString();
                            user.role = ((JSONObject) firstWorkObj.get("position")).get("name").toString();
                        } catch (Exception e) {
                            Log.d("Erro", "Json");
                        } finally {
                            listener.onDataRetrieve(user);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "work");
        parameters.putString("locale", "pt_BR");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public Query getProfilesQuery() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("profiles");
        return ref;
    }


    /**
     * Points directly at profiles/<profileId>. Attaching a listener reads that one profile.
     */
    public Query getProfile(String profileId) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("profiles/" + profileId);
        return ref;
    }
}
