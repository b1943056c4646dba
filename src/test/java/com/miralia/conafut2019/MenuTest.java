package com.miralia.conafut2019;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.miralia.conafut2019.ViewControllers.Activities.CompaniesActivity;
import com.miralia.conafut2019.ViewControllers.Activities.EventDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.ImageLinkActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Settings.SettingsActivity;
import com.miralia.conafut2019.ViewControllers.Activities.SpeakersActivity;
import com.miralia.conafut2019.ViewControllers.Activities.SponsorsActivity;

import org.junit.Test;

import java.util.List;

import static com.miralia.conafut2019.TabsTest.rows;
import static com.miralia.conafut2019.TabsTest.tabs;
import static com.miralia.conafut2019.TabsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestCase {

    /** Opens the menu tab over the given extraPages entries (type, config, ...) in pageOrder. */
    static TabsMainActivity menu(Object... typesAndConfigs) {
        signIn("Ana");
        for (int i = 0; i < typesAndConfigs.length; i += 2) {
            String type = (String) typesAndConfigs[i];
            // keys in reverse of pageOrder, so only the ordering by pageOrder lists them in order
            db("extraPages/" + (char) ('z' - i)).setValue(map("pageType", type, "pageName", " Página " + i,
                    "pageName_enus", "Page " + i, "pageOrder", i, "config", typesAndConfigs[i + 1]));
        }
        TabsMainActivity tabs = tabs();
        click(tabs.findViewById(R.id.tabsMainMenu));
        return tabs;
    }

    static List<View> menuRows(TabsMainActivity tabs) {
        return rows((RecyclerView) tabs.findViewById(R.id.fragment_menu_menurecycler));
    }

    @Test
    public void menuListsPagesInOrderAndOpensScreensByAction() {
        Class[] screens = {SpeakersActivity.class, EventDetailActivity.class, SettingsActivity.class,
                SponsorsActivity.class, CompaniesActivity.class, ImageLinkActivity.class};
        int[] icons = {R.drawable.icon_palestrantes, R.drawable.icon_info, R.drawable.icon_config,
                R.drawable.icon_patrocinadores, R.drawable.icon_companies, R.drawable.icon_map_black};
        TabsMainActivity tabs = menu("speakers", map("x", "0"), "pageInfo", map("x", "2"),
                "settings", map("x", "4"), "sponsors", map("x", "6"), "companies", map("x", "8"),
                "imageLink", map("config", map("imageLink", "example.com/map.png")));
        List<View> rows = menuRows(tabs);
        assertEquals(6, rows.size());
        for (int i = 0; i < 6; i++) {
            assertEquals("Page " + 2 * i, text(rows.get(i), R.id.fragment_menu_item_name));
            ImageView icon = rows.get(i).findViewById(R.id.fragment_menu_item_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            click(rows.get(i));
            Intent intent = started(tabs);
            assertEquals("com.miralia.conafut2019." + new String[]{"speakers", "pageInfo", "settings",
                    "sponsors", "companies", "imageLink"}[i], intent.getAction());
            ResolveInfo target = tabs.getPackageManager().resolveActivity(intent, 0);
            assertEquals(screens[i].getName(), target.activityInfo.name);
            assertEquals(i < 5 ? map("x", String.valueOf(2 * i)) : map("config", map("imageLink", "example.com/map.png")),
                    intent.getSerializableExtra("mapObj"));
        }
    }
}
