/*
 * Opens the event-information, sponsors, companies and image-link screens directly with the
 * map-shaped config that menu navigation would pass, then checks their texts, visibility and link
 * rows. withConfig() packs that config as the serializable mapObj extra each screen reads.
 * Database-backed lists are seeded before their screen opens. Link taps are checked through the
 * intent they start.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.miralia.conafut2019.Adapters.AdapterEventDetail;
import com.miralia.conafut2019.ViewControllers.Activities.CompaniesActivity;
import com.miralia.conafut2019.ViewControllers.Activities.EventDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.ImageLinkActivity;
import com.miralia.conafut2019.ViewControllers.Activities.SponsorsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu targets opened with the "mapObj" config NavigationCoordinator hands them. */
public class EventPagesTest extends AppTestCase {

    /**
     * The cast throws ClassCastException unless the map passed in is Serializable.
     */
    static Intent withConfig(Map<String, Object> config) {
        return new Intent().putExtra("mapObj", (Serializable) config);
    }

    @Test
    public void eventPageShowsItsInfoAndOrderedLinks() {
        // Social links such as facebookLink nest their value two maps deep under config, while
        // link rows carry a pageType and a pageName; facebookLink has no pageType and makes no
        // row, which is why seven maps give six rows.
        Map<String, Object> pageInfo = map("title", "Conafut", "description", "O evento",
                "startDate", "2019-05-14T09:30:00", "endDate", "2019-05-16T18:00:00",
                "facebookLink", map("config", map("facebookLink", map("facebookLink", "conafut"))),
                "phoneCallLink", map("pageType", "phoneCallLink", "pageName", "Ligue",
                        "config", map("phoneCallLink", map("phoneNumber", "5511999"))),
                "externalLink", map("pageType", "externalLink", "pageName", " Site ",
                        "config", map("externalLink", map("url", "conafut.com"))),
                "mapLink", map("pageType", "mapLink", "pageName", "Local",
                        "config", map("mapLink", map("description", "Hall",
                                "coords", map("latitude", -23.5, "longitude", -46.6)))),
                // pageInfo and companies rank with unlisted types; equal ranks keep the page's order
                "companies", map("pageType", "companies", "pageName", "Empresas", "config", map()),
                "pageInfo", map("pageType", "pageInfo", "pageName", "Sobre", "config", map()),
                "polls", map("pageType", "polls", "pageName", "Enquetes", "config", map()));
        EventDetailActivity screen = open(EventDetailActivity.class, withConfig(map("pageInfo", pageInfo)));
        View page = screen.getWindow().getDecorView();

        assertEquals("Conafut", text(page, R.id.activity_event_name));
        assertEquals("O evento", text(page, R.id.activity_event_description));
        // The start and end dates each shrink to day/month and are joined with a dash.
        assertEquals("14/05 - 16/05", text(page, R.id.activity_event_date_text));
        // No instagramLink is given, so its button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_event_insta).getVisibility());
        click(screen.findViewById(R.id.activity_event_facebook));
        assertEquals("https://www.facebook.com/conafut", started(screen).getDataString());

        List<View> rows = rows((RecyclerView) screen.findViewById(R.id.activity_event_links));
        // The map, external and phone links rank ahead of the other types, and pageName is
        // trimmed, so " Site " shows as Site.
        String[] order = {"Local", "Site", "Ligue", "Empresas", "Sobre", "Enquetes"};
        assertEquals(order.length, rows.size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(rows.get(i), R.id.activity_event_text));
        }
        click(rows.get(1));
        assertEquals("http://conafut.com", started(screen).getDataString());

        // A HashMap copy need not iterate in the order the config was built, yet swapModel must
        // rebuild the same six rows in the same order.
        RecyclerView list = screen.findViewById(R.id.activity_event_links);
        ((AdapterEventDetail) list.getAdapter()).swapModel(new HashMap<>(pageInfo));
        rows = rows(list);
        assertEquals(order.length, rows.size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(rows.get(i), R.id.activity_event_text));
        }
    }

    @Test
    public void eventDateRowFollowsTheDatesGiven() {
        // With only a start date the row shows a single day/month, and the instagram handle loses
        // its @ when it becomes the profile URL.
        EventDetailActivity startOnly = open(EventDetailActivity.class, withConfig(map("pageInfo",
                map("title", "A", "startDate", "2019-05-14T09:30:00", "instagramLink",
                        map("config", map("instagramLink", map("instagramLink", "@conafut")))))));
        assertEquals("14/05", text(startOnly.getWindow().getDecorView(), R.id.activity_event_date_text));
        assertEquals(View.GONE, startOnly.findViewById(R.id.activity_event_facebook).getVisibility());
        click(startOnly.findViewById(R.id.activity_event_insta));
        assertEquals("https://www.instagram.com/conafut", started(startOnly).getDataString());

        // With only an end date the whole date row is hidden rather than showing a partial range.
        EventDetailActivity endOnly = open(EventDetailActivity.class, withConfig(map("pageInfo",
                map("title", "B", "endDate", "2019-05-16T18:00:00"))));
        assertEquals(View.GONE, endOnly.findViewById(R.id.activity_event_date).getVisibility());
    }

    @Test
    public void sponsorsAndCompaniesListTheirRows() {
        db("sponsors/a").setValue(map("name", "Nike", "subtitle", "Ouro", "urlLink", "nike.com"));
        // Only the first sponsor has a urlLink, so only its row is clickable; the subtitle is
        // shown in the view named sponsor_row_link.
        db("sponsors/b").setValue(map("name", "Adidas", "subtitle", "Prata"));
        db("companies/c").setValue(map("name", "ACME", "subtitle", "Expositor"));
        SponsorsActivity sponsors = open(SponsorsActivity.class, withConfig(map()));
        List<View> rows = rows((RecyclerView) sponsors.findViewById(R.id.activity_sponsors_recycler));
        assertEquals(2, rows.size());
        assertEquals("Nike", text(rows.get(0), R.id.sponsor_row_name));
        assertEquals("Ouro", text(rows.get(0), R.id.sponsor_row_link));
        assertFalse(rows.get(1).hasOnClickListeners());
        click(rows.get(0));
        assertEquals("http://nike.com", started(sponsors).getDataString());

        // Companies reuse the sponsors layout and recycler id but read the companies node and show
        // their own English toolbar title.
        CompaniesActivity companies = open(CompaniesActivity.class, withConfig(map()));
        rows = rows((RecyclerView) companies.findViewById(R.id.activity_sponsors_recycler));
        assertEquals(1, rows.size());
        assertEquals("ACME", text(rows.get(0), R.id.sponsor_row_name));
        assertEquals("Companies", text(companies.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void recycledSponsorRowWithoutLinkOrLogoShowsNeither() {
        // Keys s10 to s39 all have two digits, so key order matches numeric order; s10 to s19 get
        // a link and a logo, and s20 to s39 get neither.
        for (int i = 10; i < 40; i++) {
            db("sponsors/s" + i).setValue(i < 20 ? map("name", "S" + i, "urlLink", "s" + i + ".com",
                    "imageUrl", "http://s" + i + ".com/logo.png") : map("name", "S" + i));
        }
        SponsorsActivity sponsors = open(SponsorsActivity.class, withConfig(map()));
        RecyclerView list = sponsors.findViewById(R.id.activity_sponsors_recycler);
        // The first rows() binds views to the linked sponsors, and the long scroll then forces
        // those views to be reused for the link-less entries at the end.
        rows(list);
        list.scrollBy(0, 100000);
        List<View> rows = rows(list);
        assertEquals("S39", text(rows.get(rows.size() - 1), R.id.sponsor_row_name));
        // Every reused row must drop the listener and logo of its earlier binding, so tapping it
        // starts nothing and its image stays empty.
        for (View row : rows) {
            row.performClick();
            assertNull(((ImageView) row.findViewById(R.id.sponsor_row_image)).getDrawable());
        }
        assertNull(shadowOf(sponsors).getNextStartedActivity());
    }

    @Test
    public void imageLinkLoadsThePageAroundTheImage() {
        ImageLinkActivity screen = open(ImageLinkActivity.class,
                withConfig(map("config", map("imageLink", "conafut.com/mapa.png"))));
        WebView web = screen.findViewById(R.id.activity_image_link_webview);
        assertEquals("http://conafut.com/mapa.png", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src='http://conafut.com/mapa.png'/>"));
    }

    @Test
    public void pagesKeepTheirConfigWhenRecreated() {
        // recreate() destroys and rebuilds the activity with the same intent, so each screen has
        // to rebuild its views from the mapObj extra.
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class,
                withConfig(map("pageInfo", map("title", "Conafut")))).setup().recreate().get();
        assertEquals("Conafut", text(event.getWindow().getDecorView(), R.id.activity_event_name));
        ImageLinkActivity image = Robolectric.buildActivity(ImageLinkActivity.class,
                withConfig(map("config", map("imageLink", "conafut.com/mapa.png")))).setup().recreate().get();
        WebView web = image.findViewById(R.id.activity_image_link_webview);
        assertEquals("http://conafut.com/mapa.png", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }
}
