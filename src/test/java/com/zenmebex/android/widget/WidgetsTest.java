/*
 * Tests the custom widgets: the custom-field editor view, section-header managers, link opening,
 * the meeting participant view group and the delayed fade handler. Custom fields are built
 * directly and rendered into rows whose child 0 is the label and whose later children are the
 * editors. Values are loaded from and read back as JSON keyed by field id. Link tests run a stub
 * API server over a temporary folder and watch started activities and toasts through Robolectric
 * shadows.
 */
package com.zenmebex.android.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.configuration.BasicFeature.CustomField;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.stubs.ApiServer;
import com.zenmebex.android.stubs.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Every field gets the label "L" followed by its id. Choices are only meaningful for the
     * "choice" type.
     */
    static CustomField field(int id, String type, String... choices) {
        CustomField f = new CustomField();
        f.id = id;
        f.field_type = type;
        f.label = "L" + id;
        f.choices = Arrays.asList(choices);
        return f;
    }

    CustomFieldsView fieldsView(boolean readOnly, CustomField... fields) {
        Robolectric.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        if (readOnly) b.addAttribute(R.attr.readOnly, "true");
        CustomFieldsView v = new CustomFieldsView(app, b.build());
        ColorMap colors = new ColorMap();
        colors.put(ColorMap.TEXT, "#112233");
        colors.put(ColorMap.ACCENT, "#445566");
        v.setCustomFields(Arrays.asList(fields), colors);
        return v;
    }

    /**
     * Returns child j of row i, where child 0 of each row is the label and the editors start at 1.
     */
    static View editor(CustomFieldsView v, int i, int j) {
        return ((ViewGroup) v.getChildAt(i)).getChildAt(j);
    }

    @Test
    public void customFieldsEditValuesAndReportChanges() {
        // The field with the unknown type renders no row, which leaves three rows. The input field
        // with id 3 therefore ends up at row index 2.
        CustomFieldsView v = fieldsView(false, field(1, "choice", "A", "B"), field(2, "rating"),
                field(7, "unknown"), field(3, "input"));
        int[] changes = {0};
        v.setOnChangeListener(() -> changes[0]++);
        v.setValuesFromJSON("{\"1\":[\"B\"],\"2\":2}");
        assertEquals(3, v.getChildCount());
        assertEquals(Color.parseColor("#112233"), ((TextView) editor(v, 0, 0)).getCurrentTextColor());
        CheckBox a = (CheckBox) editor(v, 0, 1);
        assertFalse(a.isChecked());
        assertTrue(((CheckBox) editor(v, 0, 2)).isChecked());
        RatingBar rating = (RatingBar) editor(v, 1, 1);
        assertEquals(2f, rating.getRating(), 0);
        // Loading values from JSON must not fire the change listener. Only the three user edits
        // below count.
        assertEquals(0, changes[0]);

        a.performClick();
        // A right key press on the rating bar moves it from 2 to 3.
        rating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((EditText) editor(v, 2, 1)).setText("hi");
        assertEquals(3, changes[0]);
        // Choice values come back as the checked choices in choice order, ratings as numbers and
        // inputs as strings. Both sides are parsed so that key order does not matter.
        assertEquals(JsonParser.parseString("{\"1\":[\"A\",\"B\"],\"2\":3,\"3\":\"hi\"}"),
                JsonParser.parseString(v.getValuesAsJSON()));
    }

    @Test
    public void readOnlyShowsOnlyFieldsWithValues() {
        CustomFieldsView v = fieldsView(true, field(1, "choice", "A"), field(2, "rating"),
                field(3, "input"), field(4, "input"), field(5, "input"), field(6, "input"), field(7, "rating"));
        // In read-only mode an empty array, null, an empty string and a missing key all hide the
        // field. Only fields 5 and 6 remain, and their editors cannot take focus.
        v.setValuesFromJSON("{\"1\":[],\"2\":null,\"3\":\"\",\"5\":\"x\",\"6\":\"y\",\"7\":\"\"}");
        assertEquals(2, v.getChildCount());
        EditText text = (EditText) editor(v, 0, 1);
        assertEquals("x", text.getText().toString());
        assertFalse(text.isFocusable());
        assertEquals("y", ((EditText) editor(v, 1, 1)).getText().toString());
    }

    /**
     * Every cursor row gets the same _id, so only column v drives the headers. A null header means
     * the row stays in the previous row's section.
     */
    static List<String> headers(SectionManager m, String... values) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "v"});
        for (String s : values) c.addRow(new Object[] {1, s});
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(m.getSectionHeader(c));
        c.close();
        return out;
    }

    @Test
    public void sectionHeaders() {
        // Headers are the upper-cased first character, so "apple" and "Avocado" share section A.
        assertEquals(Arrays.asList("A", null, "B", null),
                headers(new FirstCharSectionManager("v"), "apple", "Avocado", "banana", "Berry"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is forced to UTC, and the expected days only hold when the gathering's
        // Berlin zone is applied. The third instant is the same day in UTC but already the next
        // day in Berlin. The finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Gathering g = new Gson().fromJson("{\"id\":1,\"time_zone\":\"Europe/Berlin\"}", Gathering.class);
            assertEquals(Arrays.asList("04.05.2026", null, "05.05.2026"),
                    headers(new DateValueSectionManager("v", g, "dd.MM.yyyy"), "2026-05-04T10:00:00+02:00",
                            "2026-05-04T09:30:00-05:00", "2026-05-04T18:30:00-05:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void linksOpenDirectlyOrThroughTheApi() throws Exception {
        Path dir = tmp.getRoot().toPath();
        Files.createDirectories(dir.resolve("links"));
        Files.writeString(dir.resolve("links/5.json"), "{\"redirect_url\":\"https://example.org/x\"}");
        Files.writeString(dir.resolve("links/6.json"), "{\"url\":\"https://example.org/y\"}");
        ApiServer server = new ApiServer(dir, 0);
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            LinkManager links = new LinkManager(activity, new Endpoint(server.getUrl()));
            // A URL outside the API links path opens straight away as an ACTION_VIEW intent, with
            // no looper idle needed.
            links.fetchLinkUrl("https://example.com/a");
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.com/a", opened.getDataString());

            // An API link is resolved by the stub server from links/5.json, and its redirect_url
            // is opened once the background request completes.
            links.fetchLinkUrl("https://api.zenmebex.com/links/5");
            Intent[] next = {null};
            AppStart.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, next[0].getAction());
            assertEquals("https://example.org/x", next[0].getDataString());

            int toasts = 0;
            // Link 6 has only a url field and link 9 has no file. Both must end in the error
            // toast, and the counter waits for one more toast on each pass.
            for (String url : new String[] {"https://api.zenmebex.com/links/6", "https://api.zenmebex.com/links/9"}) {
                links.fetchLinkUrl(url);
                int expected = ++toasts;
                AppStart.idleUntil(() -> ShadowToast.shownToastCount() == expected);
                assertEquals(app.getString(R.string.link_open_error), ShadowToast.getTextOfLatestToast());
            }
            // Neither failing link may start an activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void meetingParticipantSections() {
        MeetingParticipantViewGroup g = (MeetingParticipantViewGroup) LayoutInflater.from(app)
                .inflate(R.layout.meeting_participants, null);
        assertEquals(R.id.attendee_section, g.attendeeSection.getId());
        assertEquals(R.id.member_section, g.memberSection.getId());
        assertEquals(R.id.exhibitor_section, g.exhibitorSection.getId());
        assertEquals(R.id.speaker_section, g.speakerSection.getId());
        // These three views are hidden by default in the inflated participant layout.
        for (int id : new int[] {R.id.attendee_list_category_terms, R.id.exhibitor_sponsor_level, R.id.exhibitor_terms})
            assertEquals(View.GONE, g.findViewById(id).getVisibility());
        assertTrue(g.isVisibile());
        // hideSections makes the group report not visible. Setting any single section to INVISIBLE
        // makes it visible again, so only GONE counts as hidden.
        for (View s : new View[] {g.attendeeSection, g.memberSection, g.exhibitorSection, g.speakerSection}) {
            g.hideSections();
            assertFalse(g.isVisibile());
            s.setVisibility(View.INVISIBLE);
            assertTrue(g.isVisibile());
        }
    }

    @Test
    public void delayedFadeRunsOnceAfterFiveSecondsUnlessCancelled() {
        int[] runs = {0};
        DelayedFadeHandler h = new DelayedFadeHandler(() -> runs[0]++);
        h.postDelayed();
        // The fade must not run at 4999 ms and must run exactly once at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs[0]);
        h.postDelayed();
        // Cancelling before the delay expires removes the pending run, so ten more seconds leave
        // the count at 1.
        h.cancelDelayedRunnable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, runs[0]);
    }
}
