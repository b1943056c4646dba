/*
 * Renders the menu from a loosely typed list: each HashMap entry becomes a row with a localized
 * page name and an icon chosen by its "pageType", and tapping the row passes that same map to
 * NavigationCoordinator. Any entry that is not a map shows a "---" placeholder with a fixed icon,
 * and no click listener is set for it. swapModel replaces the list and the activity used for
 * localization, then redraws every row. Colors are read from ColorDataHolder on each bind.
 */
package com.miralia.conafut2019.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralia.conafut2019.FirebaseUtils.i18nUtil;
import com.miralia.conafut2019.Managers.NavigationCoordinator;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.MenuItemViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 until swapModel is first called.
     */
    private List<Object> menuList = new ArrayList<>();
    private Activity activity;

    /**
     * Replaces the list reference wholesale and keeps the activity that i18nUtil needs;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void swapModel(List<Object> menuList, Activity activity) {
        this.menuList = menuList;
        this.activity = activity;
        notifyDataSetChanged();
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_view, parent, false);
        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MenuItemViewHolder holder, int position) {
        Object object = menuList.get(position);
        final Context context = holder.itemView.getContext();

        if (object instanceof HashMap) {

            final HashMap model = (HashMap) object;
            // The icon depends only on the "pageType" value, which is cast to String.
            final int pageTypeDrawable = NavigationCoordinator.getIconByPageType((String) model.get("pageType"));
            // The label is looked up under the "pageName" key for the stored activity and trimmed
            // of surrounding whitespace.
            holder.name.setText(i18nUtil.getString(model, "pageName", activity).trim());
            holder.image.setImageResource(pageTypeDrawable);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The captured map is the same object used for the label and icon, so
                    // navigation acts on exactly the entry this row shows.
                    NavigationCoordinator.getInstance().navigate(context, model);

                }
            });

        } else {

            holder.name.setText("---");
            holder.image.setImageResource(R.drawable.icon_email);

        }

        int fontColor = ColorDataHolder.getInstance(context).fontColor;
        // The icon is tinted with the font color lightened by a factor of 0.6, while the label
        // keeps the plain font color.
        holder.image.setColorFilter(ColorDataHolder.lighter(fontColor, 0.6f));
        holder.name.setTextColor(fontColor);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView count;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.fragment_menu_item_icon);
            name = itemView.findViewById(R.id.fragment_menu_item_name);
        }
    }
}
