/*
 * Tests for the base module's screens, none of which use a backend. ContactUsActivity also serves
 * as a plain host activity wherever a test needs one running. The two deep-link tests check
 * SchemeFilterActivity's two paths. With nothing else running it hands the link to
 * AppStartActivity in a "uri" extra and finishes itself. With an activity already running it
 * starts the named page directly.
 */
package com.ks.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ks.app.ui.AppStartActivity;
import com.ks.app.ui.SettingActivity;
import com.ks.base.router.SchemeFilterActivity;
import com.ks.base.ui.ContactUsActivity;
import com.ks.base.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The base module's screens: web page, contact us and the deep-link trampoline. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseScreensTest {

    /**
     * The application shadow reads started intents and resolves strings without needing a
     * particular activity as the starter.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void webPageLoadsTheUrlUnderItsTitle() {
        ContactUsActivity caller = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // startActivity only builds and starts the intent; the test then feeds that same intent
        // into buildActivity, so the page receives the URL and title extras.
        WebViewActivity.startActivity(caller, "https://legal.example/privacy.html", "Privacy policy");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = page.findViewById(R.id.webView);
        // The web view shadow records the last URL loaded into it, proving the page loaded the
        // passed URL.
        assertEquals("https://legal.example/privacy.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Privacy policy", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        page.findViewById(R.id.webview_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void contactUsMailsTheConfiguredAddressWithDeviceLine() {
        ContactUsActivity page = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        String shown = ((TextView) page.findViewById(R.id.contact_email)).getText().toString();
        // The shown text is passed as the failure message, so a mismatch prints what the screen
        // actually shows.
        assertTrue(shown, shown.contains("support@mail.example"));

        page.findViewById(R.id.send_email).performClick();
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The mail body carries a device line, identified here only by its "/Version:" fragment.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("/Version:"));
    }

    @Test
    public void contactUsWithoutMailAppTellsTheUser() {
        ContactUsActivity page = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, which simulates having no mail app; the screen turns that into a
        // toast.
        shadowOf(app).checkActivities(true);
        page.findViewById(R.id.send_email).performClick();
        assertEquals(app.getString(R.string.unable_use_mail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkOnColdStartGoesThroughTheLaunchScreen() {
        Uri link = Uri.parse("candy://daka.camera/app/setting");
        SchemeFilterActivity filter = Robolectric.buildActivity(SchemeFilterActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        // No other activity was built first, so the filter takes the cold-start path.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link.toString(), next.getStringExtra("uri"));
        // The filter finishes itself once it has handed the link on.
        assertTrue(filter.isFinishing());
    }

    @Test
    public void deepLinkWhileRunningOpensTheNamedPage() {
        // Having this activity set up beforehand is what sends the link straight to the settings
        // page instead of the launch screen.
        Robolectric.buildActivity(ContactUsActivity.class).setup();
        Robolectric.buildActivity(SchemeFilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("candy://daka.camera/app/setting"))).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
