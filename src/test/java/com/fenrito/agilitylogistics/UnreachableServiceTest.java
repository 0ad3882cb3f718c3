package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.idleUntil;

import android.widget.AutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        idleUntil(() -> "Internet Connection appears to be Weak/Offline".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lookupToastsTheFailureMessage() throws Exception {
        TrackandtraceView screen = Robolectric.buildActivity(TrackandtraceView.class).setup().get();
        ((AutoCompleteTextView) screen.findViewById(R.id.txt_agility_ref)).setText("DXB1234567");
        screen.findViewById(R.id.submit_ref).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Tracking service unavailable"));
    }
}
