/*
 * Covers the terms list opened from More, the web view it leads to, and the legal footer's link.
 * The first test reads the three item titles and opens the privacy page at the stub backend's base
 * URL. It then calls the web view client directly to show which links it keeps and which close the
 * screen. The second builds a LegalFooterView on a bare activity, finds its single clickable span
 * and fires it to check the page it launches.
 */
package com.valtavio.consumer.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.features.shared.views.footerviews.LegalFooterView;
import com.valtavio.consumer.features.terms.TermsActivity;
import com.valtavio.consumer.more.MoreTest;
import com.valtavio.consumer.stub.StubBackend;
import com.valtavio.consumer.utilities.PfUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 25: terms and legal, from the More screen's row, and the web view they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TermsTest {

    @Test
    public void aTermsItemOpensItsPageInTheWebViewWhichClosesOnTheAppsCloseLink() throws Exception {
        // The backend is kept for its base URL, which the privacy page's address must start with.
        StubBackend backend = Screens.backend();
        Activity more = MoreTest.openMore();
        Screens.click(more.findViewById(R.id.moreRecyclerView), "Terms & Privacy");
        Activity terms = Screens.next(more);
        assertTrue(terms instanceof TermsActivity);
        RecyclerView rows = terms.findViewById(R.id.recyclerview);
        // Waiting for any child confirms the list has loaded before the titles are compared in
        // order.
        Screens.waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("Terms of Use", "Privacy Policy", "Cardholder Agreement"), Screens.texts(rows));

        Screens.click(rows, "Privacy Policy");
        Activity page = Screens.next(terms);
        assertTrue(page instanceof WebViewActivity);
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(backend.baseUrl() + "/Pages/privacy", shadowOf(webView).getLastLoadedUrl());

        // A false return means the web view loads an ordinary https link itself, and the screen
        // stays open.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shopper-rewards.example/#terms-of-service"));
        assertFalse(page.isFinishing());
        // The app's own close scheme is intercepted and finishes the activity instead of being
        // loaded.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "valtavio://close"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePrivacyFootersLastWordOpensThePrepaidPrivacyNotice() throws Exception {
        // A plain activity is enough to host the footer and to be the source of the launch intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LegalFooterView footer = new LegalFooterView(host);
        footer.update(LegalFooterView.TYPE_PRIVACY_POLICY);
        Spanned text = (Spanned) footer.textView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The one link covers only the word "here", not the whole sentence.
        assertEquals("here", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        links[0].onClick(footer.textView);
        Activity page = Screens.next(host);
        assertTrue(page instanceof WebViewActivity);
        // The expected address is built from whatever getWebSubdomain(true) returns, so the check
        // holds for any subdomain that method gives.
        assertEquals("https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#prepaid-policy",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
