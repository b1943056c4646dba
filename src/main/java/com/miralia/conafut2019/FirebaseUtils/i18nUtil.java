package com.miralia.conafut2019.FirebaseUtils;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.R;

import java.util.HashMap;

public class i18nUtil {

    /**
     * Returns key_enus when the language resource is "enus" and that entry is non-empty. Otherwise
     * it returns the plain key, which is null when absent.
     */
    static public String getString(HashMap<String, Object> hashMap, String key, Activity activity) {

        if (activity.getResources().getString(R.string.language).equals("enus")) {

            //for enus
            if (hashMap.containsKey(key+"_enus")) {
                String enustext = (String) hashMap.get(key+"_enus");
                if(enustext.length() > 0)return enustext;
            }
            //fall back to the default language if there is no enus version
            return (String) hashMap.get(key);
          }

            else{
            //for the default language
            return (String) hashMap.get(key);
            }

    }

    /**
     * Snapshot version of the lookup above. If key_enus is missing, getValue returns null and
     * length() throws. The catch turns that into a fallback to the plain key.
     */
    static public String getString(DataSnapshot dataSnapshot,String key,Activity activity){


        if(activity.getResources().getString(R.string.language).equals("enus") && dataSnapshot.child(key+"_enus") != null) {
            //for enus
            try {
                if(dataSnapshot.child(key+"_enus").getValue(String.class).length() >=1 ) {
                    return dataSnapshot.child(key + "_enus").getValue(String.class);
                }
            } catch ( Exception ex ){
                //missing enus value, fall back to the default one
            }

        }

        //for the default language or enus without translation
        return dataSnapshot.child(key).getValue(String.class);

    }

}
