/*
 * Checks how three screens behave when the back end cannot be reached: the news list, the category
 * settings and the tracking lookup each start under Robolectric. Each test then waits with
 * idleUntil on the main looper until a toast appears or the progress dialog closes, and only then
 * asserts. AppSupport.clean runs before each test.
 */
package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Runs in a JVM of its own whose service.url names a port where nothing answers (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachableServiceTest {

    @Before
    public void setUp() throws Exception {
        AppSupport.clean();
    }

    @Test
    public void newsToastsTheFailureNamedByTheService() throws Exception {
        Robolectric.buildActivity(NewsListview.class).setup();
        // The wait ends only when the latest toast equals this text exactly. Putting the constant
        // first keeps a null toast text from throwing.
        idleUntil(() -> "Internet Connection appears to be Weak/Offline".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categorySettingsKeepWhatTheyHaveWhenNoTreeArrives() throws Exception {
        CategoryListview first = Robolectric.buildActivity(CategoryListview.class).setup().get();
        // The first visit has to finish its failed fetch before the file check, so the check sees
        // what that visit left behind.
        idleUntil(() -> !first.dialog.isShowing());
        File feed = new File(AppSupport.APP_DATA, "databases/feedurl.xml");
        // With the service unreachable, the first visit writes no feedurl.xml.
        assertFalse(feed.exists());

        Context app = RuntimeEnvironment.getApplication();
        DBAdapter db = DBAdapter.getDBAdapterInstance(app);
        // Seeds one selected category row, giving the second visit existing settings that it could
        // lose.
        ContentValues company = new ContentValues();
        company.put("id", 1);
        company.put("category", "Company News");
        company.put("category_ref_id", 101);
        company.put("selected", 1);
        company.put("haschild", 0);
        company.put("Partiallychecked", 0);
        db.insertRecordsInDB("tbCategory", null, company);
        // Unlike the first visit, the second starts with the feed file present and refreshsettings
        // set to true.
        feed.createNewFile();
        app.getSharedPreferences(CategoryListview.PREFS_NAME, 0).edit().putBoolean("refreshsettings", true).commit();
        CategoryListview settings = Robolectric.buildActivity(CategoryListview.class).setup().get();
        idleUntil(() -> !settings.dialog.isShowing());
        // After the failed fetch, the seeded row must still be selected, and the list must show
        // that single row and no other.
        assertEquals(1, db.GetAggregateValue("select count(*) from tbcategory where selected=1"));
        assertEquals(1, ((ListView) settings.findViewById(R.id.lv_category)).getAdapter().getCount());
    }

    @Test
    public void lookupToastsTheFailureMessage() throws Exception {
        TrackandtraceView screen = Robolectric.buildActivity(TrackandtraceView.class).setup().get();
        ((AutoCompleteTextView) screen.findViewById(R.id.txt_agility_ref)).setText("DXB1234567");
        screen.findViewById(R.id.submit_ref).performClick();
        // A prefix match allows more text after the message. String.valueOf turns a null toast
        // text into "null", so the check does not throw while no toast has appeared.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Tracking service unavailable"));
    }
}
