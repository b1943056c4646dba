/*
 * Turns an event's detail map into a sorted list of tappable page rows. The detail map is first
 * stamped in place with a per-key "order" from NavigationCoordinator. Then the nested maps that
 * have a "config" entry are collected, except the facebookLink and instagramLink entries, and the
 * list is sorted by that order. Each row shows a pageType icon and a trimmed pageName in the theme
 * font color. A tap passes the row's map to the navigation coordinator. swapModel rebuilds the
 * whole list in the same way and refreshes the view.
 */
package com.miralia.conafut2019.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralia.conafut2019.Managers.NavigationCoordinator;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AdapterEventDetail extends RecyclerView.Adapter<AdapterEventDetail.EventDetailHolder> {

    /**
     * Holds the kept nested maps, typed as Object because the comparator casts them back to
     * HashMap.
     */
    private ArrayList<Object> infos;

    public static class EventDetailHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;

        public EventDetailHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.activity_event_icon);
            text = (TextView) view.findViewById(R.id.activity_event_text);
        }
    }

    /**
     * putPageOrder must run before filter and sort. It writes "order" into the caller's nested maps in
     * place, and the comparator depends on that key.
     */
    public AdapterEventDetail(HashMap<String, Object> mDetail) {
        filter(putPageOrder(mDetail));
        orderArray();
    }

    public void swapModel(HashMap<String, Object> mDetail) {
        // Same order of steps as the constructor: putPageOrder, then filter and sort.
        filter(putPageOrder(mDetail));
        orderArray();
        this.notifyDataSetChanged();
    }


    /**
     * Replaces infos with a new list on every call, so rows from an earlier model never remain.
     * Values that are not HashMaps, such as plain strings or numbers, are skipped.
     */
    private void filter(HashMap<String, Object> mDetail) {

        Object[] entries = mDetail.entrySet().toArray();
        infos = new ArrayList<>();

        for (Object element : entries) {

            Map.Entry entry = ((Map.Entry) element);

            // Keys are compared as Strings, so any map passed here must use String keys.
            if (entry.getValue() instanceof HashMap
                    && !entry.getKey().equals("facebookLink")
                    && !entry.getKey().equals("instagramLink")) {

                HashMap<String, Object> value = ((HashMap<String, Object>) entry.getValue());

                if (value.containsKey("config"))
                    infos.add(value);

            }
        }

    }

    /**
     * Mutates the nested maps owned by the caller and returns the same outer map, so it can feed
     * filter directly. Social-link entries are stamped too, even though filter later drops them.
     */
    public HashMap<String, Object> putPageOrder(HashMap<String, Object> mDetail) {
        Object[] entries = mDetail.entrySet().toArray();

        for (Object element : entries) {

            Map.Entry entry = ((Map.Entry) element);
            if (entry.getValue() instanceof HashMap) {

                HashMap<String, Object> value = ((HashMap<String, Object>) entry.getValue());
                String keyName = (String) entry.getKey();
                // The order is looked up by the entry's key, not by any value inside the nested
                // map.
                value.put("order", NavigationCoordinator.getPageOrder(keyName));
            }

        }
        return mDetail;
    }

    public void orderArray() {
        // Every kept row went through putPageOrder in the constructor or swapModel, so each one carries
        // an Integer "order" for the comparator.
        Collections.sort(infos, new MapComparator("order"));

    }

    /**
     * Sorts ascending by the Integer stored under the given key.
     */
    class MapComparator implements Comparator<Object> {
        private String key;

        public MapComparator(String key) {
            this.key = key;
        }

        public int compare(Object first, Object second) {
            // TODO: Null checking, both for maps and values
            HashMap<String, Object> firstMap = (HashMap<String, Object>) first;
            HashMap<String, Object> secondMap = (HashMap<String, Object>) second;
            Integer firstValue = (Integer) firstMap.get(key);
            Integer secondValue = (Integer) secondMap.get(key);
            // With orders 3 and 1 the result is 2, which is positive, so the order-1 row sorts
            // first.
            return firstValue - secondValue;
        }
    }

    @Override
    public EventDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event_detail, parent, false);

        return new EventDetailHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EventDetailHolder holder, int position) {
        final HashMap<String, Object> objMap = (HashMap<String, Object>) infos.get(position);

        // The icon resource comes from pageType, and the click handler later passes the same map
        // to navigate.
        int resId = NavigationCoordinator.getIconByPageType((String) objMap.get("pageType"));

        if (objMap.containsKey("pageName")) {
            holder.text.setText(((String) objMap.get("pageName")).trim());
        }

        int colorFont = ColorDataHolder.getInstance(holder.itemView.getContext()).fontColor;
        holder.text.setTextColor(colorFont);
        holder.icon.setImageResource(resId);
        // Tints the icon with ColorDataHolder.lighter applied to the font color with factor 0.6,
        // so the icon follows the theme but looks different from the label.
        holder.icon.setColorFilter(ColorDataHolder.lighter(colorFont, 0.6f));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the context from the itemView when clicked, rather than keeping one from
                // bind time.
                NavigationCoordinator.getInstance().navigate(holder.itemView.getContext(), objMap);
            }
        });

    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

}
