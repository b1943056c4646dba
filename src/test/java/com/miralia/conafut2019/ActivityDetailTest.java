package com.miralia.conafut2019;

import android.content.Intent;
import android.view.View;

import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.ViewControllers.Activities.ActivityDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollsListActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.QuestionsListActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ActivityDetailTest extends AppTestCase {

    /** The model as the schedule's rows build it. */
    static ModelActivity talk() {
        ModelActivity a = new ModelActivity();
        a.referenceKey = "a1";
        a.title = "Abertura";
        a.title_enus = "Opening";
        a.startDate = "2019-05-14T09:30:00";
        a.endDate = "2019-05-14T10:30:00";
        a.description = "Boas-vindas";
        a.description_enus = "Welcome";
        a.placeDescription = "Auditório";
        a.placeDescription_enus = "Auditorium";
        a.address = "Av. Paulista";
        a.coordsLatitude = "-23.5";
        a.coordsLongitude = "-46.6";
        a.speakerId = "sp1";
        a.speakerName = "João";
        a.speakerRole = "Diretor";
        a.speakerRole_enus = "Director";
        a.speakerCompany = "ACME";
        a.imgLinkUrl = "conafut.com/sala.png";
        a.imgLinkDescription = "Mapa da sala";
        a.hasPoll = true;
        return a;
    }

    static ActivityDetailActivity openDetail(ModelActivity a) {
        return open(ActivityDetailActivity.class, new Intent().putExtra("activity", a));
    }

    @Test
    public void detailShowsTheActivityAndOpensItsParts() {
        db("polls/a1/p1").setValue(map("title", "Gostou?"));
        ActivityDetailActivity screen = openDetail(talk());
        View page = screen.getWindow().getDecorView();

        assertEquals("Opening", text(page, R.id.activity_detail_title));
        assertEquals("14", text(page, R.id.activity_detail_day));
        assertEquals("May", text(page, R.id.activity_detail_month));
        assertEquals("09:30", text(page, R.id.activity_detail_hour));
        assertEquals("Welcome", text(page, R.id.activity_detail_description));
        assertEquals("Auditorium", text(page, R.id.activity_detail_place));
        assertEquals("Av. Paulista", text(page, R.id.activity_detail_address_text));
        assertEquals("Director at ACME", text(page, R.id.activity_detail_presenter_role));
        assertEquals("Mapa da sala", text(page, R.id.activity_detail_maplink_text));

        click(screen.findViewById(R.id.activity_detail_address));
        Intent map = started(screen);
        assertEquals("geo:0,0?q=-23.5,-46.6(Abertura)", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        click(screen.findViewById(R.id.activity_detail_presenter_frame));
        Intent speaker = started(screen);
        assertEquals(SpeakerProfileActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals("sp1", speaker.getStringExtra("profile"));

        click(screen.findViewById(R.id.activity_detail_maplink));
        Intent image = started(screen);
        assertEquals("com.miralia.conafut2019.imageLink", image.getAction());
        assertEquals("conafut.com/sala.png",
                ((Map) ((Map) image.getSerializableExtra("mapObj")).get("config")).get("imageLink"));

        click(screen.findViewById(R.id.activity_detail_questions));
        Intent questions = started(screen);
        assertEquals(QuestionsListActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals("a1", ((ModelActivity) questions.getParcelableExtra("activity")).referenceKey);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_detail_polls).getVisibility());
        click(screen.findViewById(R.id.activity_detail_polls));
        assertEquals(PollsListActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void absentPartsAreHidden() {
        ModelActivity bare = talk();
        bare.speakerName = null;
        bare.address = null;
        bare.imgLinkUrl = null;
        ActivityDetailActivity noPolls = openDetail(bare);
        assertEquals(View.GONE, noPolls.findViewById(R.id.activity_detail_presenter_frame).getVisibility());
        assertEquals(View.GONE, noPolls.findViewById(R.id.activity_detail_address).getVisibility());
        assertEquals(View.GONE, noPolls.findViewById(R.id.activity_detail_maplink).getVisibility());
        assertEquals(View.GONE, noPolls.findViewById(R.id.activity_detail_polls).getVisibility());

        db("polls/a1/p1").setValue(map("title", "Gostou?"));
        bare.hasPoll = false;
        assertEquals(View.GONE, openDetail(bare).findViewById(R.id.activity_detail_polls).getVisibility());
    }
}
