/*
 * Checks the web pages reached from the welcome screen and Settings, and the about page.
 * loadedPage turns a click's next started intent into a built WebViewActivity, closes it, and
 * returns the last URL its WebView loaded. The other tests build the terms page directly and
 * inspect its WebView settings and WebViewClient. WebResourceRequest is an interface, so request
 * supplies a dynamic proxy that answers only getUrl.
 */
package com.jalsario.ai.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.nextStarted;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.splash.visual.WelcomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Proxy;

import testing.AppHost;
import testing.AppRule;

/** The privacy policy from the welcome screen, the terms and the about page from Settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PolicyTermsAboutTest {
    @Rule
    public final AppRule host = new AppRule();
    /**
     * Set in start before each test.
     */
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void policyAndTermsOpenTheirPagesAndAboutShowsTheVersion() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv_welcome_privacy).performClick();
        // The privacy row's target must load exactly the privacy_url resource.
        assertEquals(app.getString(R.string.privacy_url), loadedPage(nextStarted(welcome)));

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.liv_term).performClick();
        // The terms row's target must load exactly the terms_url resource.
        assertEquals(app.getString(R.string.terms_url), loadedPage(nextStarted(settings)));

        AppHost.settle(1100);   // the settings' clicks are debounced
        settings.findViewById(R.id.liv_about).performClick();
        Intent about = nextStarted(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The version line must be the setting_version string, a space, and the app's version
        // name.
        assertEquals(app.getString(R.string.setting_version) + " 1.19.7",
                ((TextView) page.findViewById(R.id.tv_app_version)).getText().toString());
    }

    @Test
    public void theTermsPageRefusesInsecureParts() {
        WebView web = termsPage().findViewById(R.id.web_view);
        // MIXED_CONTENT_NEVER_ALLOW stops a secure page from loading any of its parts over plain
        // HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void aLinkToAnotherSiteGoesToABrowser() {
        Activity page = termsPage();
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the WebView load the privacy page itself.
        assertFalse(client.shouldOverrideUrlLoading(web, request(app.getString(R.string.privacy_url))));
        // For a URL on another host the client returns true, meaning it handled the link by
        // starting another activity. That activity's data URI is checked on the next line.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/")));
        assertEquals("https://other.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    private Activity termsPage() {
        // extra_web_url is the extra from which WebViewActivity takes the page to load.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("extra_web_url", app.getString(R.string.terms_url));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    private static String loadedPage(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The close button must finish the page. The URL is read from the WebView's shadow
        // afterwards, which still holds the last load.
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
        return shadowOf(web).getLastLoadedUrl();
    }
}
