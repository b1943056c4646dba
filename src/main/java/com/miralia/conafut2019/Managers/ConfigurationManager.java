/*
 * Returns a query over the "extraPages" node, sorted by each entry's pageOrder child, from which
 * the extra menu pages are read.
 */
package com.miralia.conafut2019.Managers;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class ConfigurationManager {
    public static final String MENU_REF = "extraPages";
    public Query getMenu() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(MENU_REF);
        Query query = ref.orderByChild("pageOrder");
        return query;
    }
}
