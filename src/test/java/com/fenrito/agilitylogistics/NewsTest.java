/*
 * Robolectric tests that drive the news screens against the local ServiceServer: the post list,
 * the article pager, and the three-level category settings kept in tbcategory, tbsubcategory and
 * tbsubsubcategory. Each test starts from the state setUp leaves behind and usually opens the list
 * through openNews, so four posts are listed before anything else happens. Effects are then
 * checked in three places: the SQLite tables through count, the record ServiceServer.devices keeps
 * under this device's ANDROID_ID, and the intents the screens start. Screens that hand over to
 * each other are paused and stopped, then restarted, the way real navigation would leave them.
 */
package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.APP_DATA;
import static com.fenrito.agilitylogistics.AppSupport.dialogShown;
import static com.fenrito.agilitylogistics.AppSupport.idleUntil;
import static com.fenrito.agilitylogistics.AppSupport.row;
import static com.fenrito.agilitylogistics.AppSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrito.agilitylogistics.notifications.MyFirebaseInstanceIDService;
import com.fenrito.agilitylogistics.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Context app;
    /**
     * Adapter from DBAdapter.getDBAdapterInstance; count sends its aggregate queries through it,
     * and one test edits rows through its writable database directly.
     */
    private DBAdapter db;
    /**
     * Read back from the settings provider; it is the key under which ServiceServer.devices holds
     * what this device posted.
     */
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        // Both calls come before the test body builds any activity or service, so each test starts
        // from the server and app data these two leave.
        ServiceServer.start();
        AppSupport.clean();
        app = RuntimeEnvironment.getApplication();
        db = DBAdapter.getDBAdapterInstance(app);
        deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The news list after its first launch has listed the posts of every category. */
    private ActivityController<NewsListview> openNews() throws Exception {
        // The condition checks the adapter for null first, since setup() can return before one is
        // set, and then requires exactly four rows, the post count every test here assumes after a
        // first launch.
        ActivityController<NewsListview> news = Robolectric.buildActivity(NewsListview.class).setup();
        final ListView list = news.get().findViewById(R.id.lv_posttile);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return news;
    }

    /**
     * Taps the settings button, checks that CategoryListview was asked for, and builds it from the
     * very intent the news screen started so its extras carry over. It returns only once
     * databases/feedurl.xml exists under APP_DATA, so callers read the category list after that
     * file is written.
     */
    private ActivityController<CategoryListview> openSettings(NewsListview news) throws Exception {
        news.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(CategoryListview.class.getName(), intent.getComponent().getClassName());
        ActivityController<CategoryListview> settings = Robolectric.buildActivity(CategoryListview.class, intent).setup();
        final File feed = new File(APP_DATA, "databases/feedurl.xml");
        idleUntil(feed::exists);
        return settings;
    }

    /**
     * Reads the title view inside the row at position; the no-posts placeholder row is read the
     * same way.
     */
    private String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.lbl_posttitle)).getText().toString();
    }

    /**
     * Returns the query's single aggregate value as a long, e.g. 8 for the summed row counts of
     * the three tables after a first launch.
     */
    private long count(String sql) {
        return db.GetAggregateValue(sql);
    }

    @Test
    public void firstLaunchStoresTheTreeSelectedPostsItAndListsThePosts() throws Exception {
        // Starting the instance-ID service first stores a Firebase token in the default
        // preferences, which the later device post must carry.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.FIREBASE_TOKEN, "");

        NewsListview news = openNews().get();

        // Eight rows across the three tables and all eight selected: a first launch selects every
        // category at every level.
        assertEquals(8, count("select (select count(*) from tbcategory) + (select count(*) from tbsubcategory)"
                + " + (select count(*) from tbsubsubcategory)"));
        assertEquals(8, count("select (select count(*) from tbcategory where selected=1) + (select count(*) from"
                + " tbsubcategory where selected=1) + (select count(*) from tbsubsubcategory where selected=1)"));
        // The token service also posts for this device with Mode REGISTER (see PushTest), so the
        // condition waits for the category update specifically rather than for any record.
        idleUntil(() -> ServiceServer.devices.containsKey(deviceId)
                && "UPDATE_DEVICE_CATEGORY".equals(ServiceServer.devices.get(deviceId).get("Mode")));
        Map<String, String> posted = ServiceServer.devices.get(deviceId);
        assertEquals(token, posted.get("DeviceToken"));
        // Eight ids for the eight selected rows, comma-joined with no spaces.
        assertEquals("101,201,301,111,112,311,1121,1122", posted.get("Device_Category_Ids"));
        // Posts are also cached as databases/posts.xml; a later test checks the list still fills
        // after that file is deleted.
        String cache = new String(Files.readAllBytes(new File(APP_DATA, "databases/posts.xml").toPath()));
        assertTrue(cache.contains("Sample port congestion alert"));

        ListView list = news.findViewById(R.id.lv_posttile);
        // performItemClick takes the row view, position and id; all are 2 here, the third post.
        list.performItemClick(row(list, 2), 2, 2);
        Intent intent = shadowOf(news).getNextStartedActivity();
        // The extra keys contain spaces, as in "POST TITLE"; the sender and NewsContent must agree
        // on them exactly.
        assertEquals("Sample report on emissions", intent.getStringExtra("POST TITLE"));
        assertEquals("Emissions", intent.getStringExtra("POST CATEGORIES"));
        assertEquals("12/08/2026", intent.getStringExtra("POST DATE"));
        // Building NewsContent from the captured intent checks the receiving side of the same
        // extras.
        NewsContent content = Robolectric.buildActivity(NewsContent.class, intent).setup().get();
        assertEquals("Sample report on emissions", ((TextView) content.findViewById(R.id.posttitile)).getText().toString());
        assertEquals("12/08/2026", ((TextView) content.findViewById(R.id.post_date)).getText().toString());
    }

    @Test
    public void withoutItsCacheAfterTheFirstLaunchTheNewsStillList() throws Exception {
        // A full first launch and teardown leave the category tables filled; deleting only the
        // post cache then checks that reopening still reaches four posts, with openNews's own
        // condition as the assertion.
        openNews().pause().stop().destroy();
        new File(APP_DATA, "databases/posts.xml").delete();
        openNews();
    }

    @Test
    public void settingsOpenedBeforeTheNewsListTheCategoriesTheyDownload() throws Exception {
        // Opened straight away with no news list before it; the three rows match the three
        // top-level categories.
        ListView categories = Robolectric.buildActivity(CategoryListview.class).setup().get().findViewById(R.id.lv_category);
        idleUntil(() -> categories.getAdapter().getCount() == 3);
    }

    @Test
    public void articleWalksTheCachedPostsAndMailsThePost() throws Exception {
        NewsListview news = openNews().get();
        ListView list = news.findViewById(R.id.lv_posttile);
        // Opens the first post; the article screen then steps through the cached posts with its
        // next and previous buttons.
        list.performItemClick(row(list, 0), 0, 0);
        NewsContent content = Robolectric.buildActivity(NewsContent.class, shadowOf(news).getNextStartedActivity()).setup().get();
        TextView title = content.findViewById(R.id.posttitile);

        content.findViewById(R.id.input_next).performClick();
        assertEquals("Sample update on air freight capacity", title.getText().toString());
        content.findViewById(R.id.input_next).performClick();
        content.findViewById(R.id.input_next).performClick();
        // Toast texts are compared verbatim, including the spelling of "Begining" below.
        assertEquals("End of post(s) reached", ShadowToast.getTextOfLatestToast());
        content.findViewById(R.id.input_next).performClick();
        assertEquals("Sample port congestion alert", title.getText().toString());
        // Four previous clicks from there reach the start and leave the beginning toast as the
        // latest one.
        for (int i = 0; i < 4; i++) {
            content.findViewById(R.id.input_prev).performClick();
        }
        assertEquals("Begining of post(s) reached", ShadowToast.getTextOfLatestToast());
        assertEquals("Sample award for the warehouse team", title.getText().toString());

        content.findViewById(R.id.input_email).performClick();
        Intent mail = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sample award for the warehouse team"));
    }

    @Test
    public void nothingSelectedGivesThePlaceholderAndOneCategoryListsItsPostsOnly() throws Exception {
        ActivityController<NewsListview> news = openNews();
        ActivityController<CategoryListview> settings = openSettings(news.get());
        // The news activity is paused and stopped while settings is in front, and later brought
        // back with restart().resume() so its list can be checked after returning.
        news.pause().stop();

        // Clearing all needs the confirmation dialog's positive button; idling the main looper
        // lets that handler run before the count.
        settings.get().findViewById(R.id.buttonswitch02).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("select count(*) from tbsubsubcategory where selected=1"));
        // Destroying settings leads to the device record being posted with an empty id list, which
        // the condition waits for.
        settings.pause().stop().destroy();
        idleUntil(() -> "".equals(ServiceServer.devices.get(deviceId).get("Device_Category_Ids")));

        // With nothing selected, returning shows a prompt dialog and a single placeholder row
        // instead of posts; the prompt's positive button opens the category settings.
        news.restart().resume();
        idleUntil(() -> dialogShown("Choose at least one category on the news settings page"));
        ListView list = news.get().findViewById(R.id.lv_posttile);
        idleUntil(() -> "No post(s) found".equals(title(list, 0)));
        assertEquals(1, list.getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(news.get()).getNextStartedActivity();
        assertEquals(CategoryListview.class.getName(), intent.getComponent().getClassName());

        news.pause().stop();
        settings = Robolectric.buildActivity(CategoryListview.class, intent).setup();
        ListView categories = settings.get().findViewById(R.id.lv_category);
        // Tapping the second category's name selects it; after settings closes, the news list
        // holds the one post of that category.
        row(categories, 1).findViewById(R.id.lbl_name).performClick();
        settings.pause().stop().destroy();
        news.restart().resume();
        idleUntil(() -> list.getAdapter().getCount() == 1 && "Sample update on air freight capacity".equals(title(list, 0)));
    }

    @Test
    public void categoryTogglesCascadeDrillDownAndRollUp() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        final String token = PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.FIREBASE_TOKEN, "");
        ActivityController<NewsListview> news = openNews();
        ActivityController<CategoryListview> settings = openSettings(news.get());
        ListView categories = settings.get().findViewById(R.id.lv_category);
        // Row 0 is the category the queries below call categoryid 1.
        android.view.View companyNews = row(categories, 0);

        // touch drives the icon views rather than performClick. The first touch clears category 1
        // down through both lower tables, and the second selects all three subcategories again.
        touch(companyNews.findViewById(R.id.imageview_category));
        assertEquals(0, count("select count(*) from tbsubsubcategory where categoryid=1 and selected=1"));
        assertEquals(0, count("select count(*) from tbsubcategory where categoryid=1 and selected=1"));
        touch(companyNews.findViewById(R.id.imageview_category));
        assertEquals(3, count("select count(*) from tbsubcategory where selected=1"));
        // The name label toggles the category's own selected flag; the second click restores it
        // for the drill-down that follows.
        row(categories, 0).findViewById(R.id.lbl_name).performClick();
        assertEquals(0, count("select selected from tbcategory where id=1"));
        row(categories, 0).findViewById(R.id.lbl_name).performClick();

        // imageview_next drills down one level: categories to SubcategoryListview, then
        // subcategory to SubsubcategoryListview, each built from the intent its parent started
        // while the parent is paused and stopped.
        touch(row(categories, 0).findViewById(R.id.imageview_next));
        Intent toSub = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause().stop();
        ActivityController<SubcategoryListview> sub = Robolectric.buildActivity(SubcategoryListview.class, toSub).setup();
        assertEquals("Company News", ((TextView) sub.get().findViewById(R.id.lbl_header)).getText().toString());
        // On the subcategory screen, buttonswitch02 clears every sub-subcategory of category 1
        // without any dialog being answered.
        sub.get().findViewById(R.id.buttonswitch02).performClick();
        assertEquals(0, count("select count(*) from tbsubsubcategory where selected=1 and categoryid=1"));
        ListView subs = sub.get().findViewById(R.id.lv_subcategory);
        assertEquals("Sustainability", ((TextView) row(subs, 1).findViewById(R.id.lbl_name)).getText().toString());

        touch(row(subs, 1).findViewById(R.id.imageview_next));
        Intent toSubSub = shadowOf(sub.get()).getNextStartedActivity();
        sub.pause().stop();
        ActivityController<SubsubcategoryListview> subsub = Robolectric.buildActivity(SubsubcategoryListview.class, toSubSub).setup();
        ListView subsubs = subsub.get().findViewById(R.id.lv_subsubcategory);
        // Selecting one sub-subcategory of Sustainability, subcategory id 12, makes 12 partially
        // checked once this screen is destroyed.
        touch(row(subsubs, 0).findViewById(R.id.imageview_subsubcategory));
        subsub.pause().stop().destroy();
        // replaceAll(".*,", "") keeps what follows the last comma, e.g. "201,301,1121" gives
        // "1121", so 1121 must be the last id posted; a list with no comma passes through
        // unchanged.
        idleUntil(() -> count("select Partiallychecked from tbsubcategory where id=12") == 1
                && "1121".equals(ServiceServer.devices.get(deviceId).get("Device_Category_Ids").replaceAll(".*,", ""))
                && token.equals(ServiceServer.devices.get(deviceId).get("DeviceToken")));

        // Cycling the subcategory screen through to destroy rolls the partial state up to category
        // 1, which stays selected=1 with Partiallychecked=1.
        sub.restart().resume().pause().stop().destroy();
        idleUntil(() -> count("select Partiallychecked from tbcategory where id=1") == 1);
        assertEquals(1, count("select selected from tbcategory where id=1"));
        settings.restart().resume();
        categories = settings.get().findViewById(R.id.lv_category);
        // The icon's tag holds a colour resource id; orange_dark marks the partly checked category
        // when settings is shown again.
        assertEquals(R.color.orange_dark, row(categories, 0).findViewById(R.id.imageview_category).getTag());
    }

    @Test
    public void subScreensRollAllOrNoneUpToTheirParent() throws Exception {
        openNews();
        // The sub screens are opened directly from intents with the extras their parents put:
        // CATEGORYID and SUBCATEGORYID here, CATEGORYID and CATEGORY below.
        Intent toSubSub = new Intent(app, SubsubcategoryListview.class).putExtra("CATEGORYID", 1).putExtra("SUBCATEGORYID", 12);
        ActivityController<SubsubcategoryListview> subsub = Robolectric.buildActivity(SubsubcategoryListview.class, toSubSub).setup();
        subsub.get().findViewById(R.id.buttonswitch02).performClick();
        // Each switch is followed by pause() before the parent row is checked, and by resume()
        // before the next switch.
        subsub.pause();
        idleUntil(() -> count("select selected from tbsubcategory where id=12") == 0);
        subsub.resume();
        subsub.get().findViewById(R.id.buttonswitch01).performClick();
        subsub.pause();
        // selected + 2 * Partiallychecked folds both 0/1 flags into one value: 1 is selected and
        // not partial, 2 partial only, 3 both, 0 neither. buttonswitch01 must therefore leave id
        // 12 fully selected.
        idleUntil(() -> count("select selected + 2 * Partiallychecked from tbsubcategory where id=12") == 1);

        Intent toSub = new Intent(app, SubcategoryListview.class).putExtra("CATEGORYID", 1).putExtra("CATEGORY", "Company News");
        ActivityController<SubcategoryListview> sub = Robolectric.buildActivity(SubcategoryListview.class, toSub).setup();
        sub.get().findViewById(R.id.buttonswitch02).performClick();
        sub.pause();
        idleUntil(() -> count("select selected from tbcategory where id=1") == 0);
        sub.resume();
        sub.get().findViewById(R.id.buttonswitch01).performClick();
        sub.pause();
        // The same check one level up: all subcategories on leaves category 1 fully selected and
        // not partial.
        idleUntil(() -> count("select selected + 2 * Partiallychecked from tbcategory where id=1") == 1);
    }

    @Test
    public void postsAreAskedForFullyCheckedCategoriesAndSelectedSubSubCategories() throws Exception {
        NewsListview news = openNews().get();
        // The rows are edited directly, bypassing the screens, so only how GetSelectedCategories
        // reads the tables is under test.
        db.getWritableDatabase().execSQL("update tbcategory set Partiallychecked=1 where id=1");
        db.getWritableDatabase().execSQL("update tbsubcategory set selected=0 where id=11");
        db.getWritableDatabase().execSQL("update tbsubcategory set Partiallychecked=1 where id=12");
        db.getWritableDatabase().execSQL("update tbsubsubcategory set selected=0 where id=122");
        // Compared with the eight ids of a first launch, the four edits drop 101, 111, 112 and
        // 1122 and keep the rest in their order.
        assertEquals("201,301,311,1121", news.GetSelectedCategories());
    }

    @Test
    public void offlineTheCachedPostsStayAndTheDialogShows() throws Exception {
        // A first launch fills the post cache and is torn down before going offline.
        openNews().pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case here; the list still shows the four cached
        // posts alongside the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsListview news = Robolectric.buildActivity(NewsListview.class).setup().get();
        idleUntil(() -> dialogShown("WiFi / 3G switched off"));
        assertEquals(4, ((ListView) news.findViewById(R.id.lv_posttile)).getAdapter().getCount());
    }
}
