package no.calvadex.mobile.start;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.SplashActivity;
import no.calvadex.mobile.service.UpgradeDbService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void splashOpensHomeScreen() {
        StubServerRule.serveBinds(UpgradeDbService.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        StubServerRule.idleUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
