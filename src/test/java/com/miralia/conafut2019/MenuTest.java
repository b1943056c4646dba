/*
 * Checks the menu tab built from extraPages records: their order, names and icons, and what each
 * page type does when its row is tapped. menu() seeds the records, signs a user in and opens the
 * tab, and menuRows() then reads the resulting list, so tests call them in that order. Screen
 * pages are reached by intent action with their config in mapObj. Link types start outside
 * intents, a mail chooser, or a phone call gated on a runtime permission.
 */
package com.miralia.conafut2019;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralia.conafut2019.ViewControllers.Activities.CompaniesActivity;
import com.miralia.conafut2019.ViewControllers.Activities.EventDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.ImageLinkActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Settings.SettingsActivity;
import com.miralia.conafut2019.ViewControllers.Activities.SpeakersActivity;
import com.miralia.conafut2019.ViewControllers.Activities.SponsorsActivity;

import com.miralia.conafut2019.ViewControllers.Activities.Polls.ActivitiesPollsList;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.ActivitiesQuestionsList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.miralia.conafut2019.TabsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestCase {

    /** Opens the menu tab over the given extraPages entries (type, config, ...) in pageOrder. */
    static TabsMainActivity menu(Object... typesAndConfigs) {
        signIn("Ana");
        // Arguments alternate between type and config, so an odd count throws
        // ArrayIndexOutOfBoundsException; for two pairs the keys are z and x, with pageOrder 0 and
        // 2.
        for (int i = 0; i < typesAndConfigs.length; i += 2) {
            // Each record has a Portuguese pageName with a leading space and an English
            // pageName_enus, and the English one is what the rows show here.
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
        // Each config value is twice its row's index, written as a string, so the mapObj check
        // below proves every intent carries its own page's config.
        TabsMainActivity tabs = menu("speakers", map("x", "0"), "pageInfo", map("x", "2"),
                "settings", map("x", "4"), "sponsors", map("x", "6"), "companies", map("x", "8"),
                "imageLink", map("config", map("imageLink", "example.com/map.png")));
        List<View> rows = menuRows(tabs);
        assertEquals(6, rows.size());
        for (int i = 0; i < 6; i++) {
            // Because menu() steps its index by two, row j reads Page 2j.
            assertEquals("Page " + 2 * i, text(rows.get(i), R.id.fragment_menu_item_name));
            ImageView icon = rows.get(i).findViewById(R.id.fragment_menu_item_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            click(rows.get(i));
            Intent intent = started(tabs);
            // Screen pages are opened by an implicit action named after the page type, which the
            // manifest resolves to the matching activity.
            assertEquals("com.miralia.conafut2019." + new String[]{"speakers", "pageInfo", "settings",
                    "sponsors", "companies", "imageLink"}[i], intent.getAction());
            ResolveInfo target = tabs.getPackageManager().resolveActivity(intent, 0);
            assertEquals(screens[i].getName(), target.activityInfo.name);
            assertEquals(i < 5 ? map("x", String.valueOf(2 * i)) : map("config", map("imageLink", "example.com/map.png")),
                    intent.getSerializableExtra("mapObj"));
        }
    }

    @Test
    public void menuOpensMapsLinksMailSocialQuestionsAndPolls() {
        // Here each config is keyed by its own page type, the shape the link handlers read.
        TabsMainActivity tabs = menu(
                "mapLink", map("mapLink", map("description", "Hall", "coords", map("latitude", -23.5, "longitude", -46.6))),
                "externalLink", map("externalLink", map("url", "conafut.com")),
                "mailLink", map("mailLink", map("address", "a@b.com", "title", "Oi", "body", "Texto")),
                "facebookLink", map("facebookLink", map("facebookLink", "conafut")),
                "instagramLink", map("instagramLink", map("instagramLink", "@conafut")),
                "questions", map(), "polls", map());
        List<View> rows = menuRows(tabs);
        click(rows.get(0));
        Intent maps = started(tabs);
        // The coordinates and description form a geo URI, and the intent is pinned to the Google
        // Maps package.
        assertEquals("geo:0,0?q=-23.5,-46.6(Hall)", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        click(rows.get(1));
        assertEquals("http://conafut.com", started(tabs).getDataString());
        click(rows.get(2));
        // Mail goes through a chooser that wraps an ACTION_SEND, whose recipient array, subject
        // and body come from the config.
        Intent chooser = started(tabs);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@b.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Oi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Texto", mail.getStringExtra(Intent.EXTRA_TEXT));
        click(rows.get(3));
        assertEquals("https://www.facebook.com/conafut", started(tabs).getDataString());
        click(rows.get(4));
        assertEquals("https://www.instagram.com/conafut", started(tabs).getDataString());
        click(rows.get(5));
        // Questions and polls ignore their empty config and open their list screens by class.
        assertEquals(ActivitiesQuestionsList.class.getName(), started(tabs).getComponent().getClassName());
        click(rows.get(6));
        assertEquals(ActivitiesPollsList.class.getName(), started(tabs).getComponent().getClassName());
    }

    @Test
    public void phoneCallLinkAsksThenCallsOnceAllowed() {
        TabsMainActivity tabs = menu("phoneCallLink", map("phoneCallLink", map("phoneNumber", "5511999")));
        click(menuRows(tabs).get(0));
        // The first tap only asks for confirmation, and the test expects the positive button to
        // read Ligar.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.call_contact),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button call = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ligar", call.getText().toString());
        click(call);
        // Confirming without CALL_PHONE requests the permission, and Robolectric records both the
        // request and the permission intent as started.
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(tabs).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is applied to the application before the result arrives, and the granted
        // result makes the screen place the call with a tel: URI built from the configured number.
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = started(tabs);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5511999", dial.getDataString());
        click(call); // permission now held: calls at once
        assertEquals(Intent.ACTION_CALL, started(tabs).getAction());
    }
}
