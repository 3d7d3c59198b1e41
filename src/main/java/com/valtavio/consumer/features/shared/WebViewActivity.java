/*
 * Full-screen web view that loads one URL chosen from intent extras: a merchant's affiliate link,
 * a numeric page code mapped to a fixed site page, or a plain URL string. Each newIntent factory
 * sets just one of those extras, and onCreate checks them in the order merchant, code, then URL. A
 * custom WebViewClient toggles the progress bar, reports main-frame load errors, and rewrites some
 * navigations: a close link finishes the screen, PDF links open through the Google Docs viewer,
 * and plain http links are reloaded over https. onResume reports the analytics screen using the
 * merchant or the URL that onCreate stored, and back steps through web history before leaving.
 */
package com.valtavio.consumer.features.shared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.utilities.Environment;
import com.valtavio.consumer.utilities.PfUtils;
import com.valtavio.consumer.utilities.UiUtils;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

public class WebViewActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate; a non-null merchant wins over a page code, and a page code wins
     * over a plain URL.
     */
    public static final String ARG_KEY_URL = "url";
    public static final String ARG_KEY_ONLINE_MERCHANT = "online_merchant";
    public static final String ARG_KEY_URL_CODE = "url_code";
    public static final String LINKED_ACCOUNTS_URL = "https://shopper-rewards.example/#linkedaccounts";
    /**
     * Page codes for newIntent(Context, int); onCreate maps them to URLs, and a code of 0 or below
     * falls back to the URL extra.
     */
    public static final int PRIVACY_POLICY = 2;
    public static final int PRIVACY_POLICY_BCBSSC = 3;
    public static final int PRIVACY_POLICY_ZING = 4;
    public static final int TERMS_OF_SERVICE = 5;
    public static final int TERMS_OF_SERVICE_BCBSSC = 6;
    public static final int TERMS_OF_SERVICE_ZING = 7;
    public static final int PREPAID_PRIVACY_NOTICE = 8;
    public static final int PREPAID_PRIVACY_NOTICE_BCBSSC = 9;
    public static final int PREPAID_PRIVACY_NOTICE_ZING = 10;
    public static final int CARDHOLDER_AGREEMENT = 11;
    public static final int CARDHOLDER_AGREEMENT_BCBSSC = 12;
    public static final int ACCOUNT_AGREEMENT = 13;
    public static final int ACCOUNT_AGREEMENT_ZING = 14;
    public static final int FEES = 15;

    public static final String TAG = "WebViewActivity";

    /**
     * Set in onCreate; url and onlineMerchant are read again in onResume for analytics.
     */
    public WebView webView;
    public ProgressBar progressBar;
    public String url;
    public Merchant onlineMerchant;
    public String analyticsScreenName;

    /**
     * Cleared in onStop before the superclass stop runs, so anything added to it is disposed when
     * the screen stops.
     */
    public CompositeDisposable disposable = new CompositeDisposable();

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_KEY_URL, url);
        return intent;
    }

    public static Intent newIntent(Context context, int urlCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_KEY_URL_CODE, urlCode);
        return intent;
    }

    public static Intent newIntent(Context context, Merchant merchant) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_KEY_ONLINE_MERCHANT, merchant);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and only closes the screen when there is nothing left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_webview_with_loading);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Enable chrome://inspect debugging only in debug builds
        boolean debug = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (debug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Pages get JavaScript, script-opened windows and DOM storage; the lint warning for
        // JavaScript is suppressed on this method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Paired with onPageStarted, so the bar shows during each page load, redirects and
                // rewritten loads included.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed images, scripts and other subresources are ignored; only a failed main
                // page hides the bar and shows the generic error toast.
                if (!request.isForMainFrame()) return;
                progressBar.setVisibility(View.GONE);
                UiUtils.showToast(WebViewActivity.this, getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // Only warn on non-production environment.
                if (!Environment.getInstance().isProduction()) {
                    // In production an HTTP error status is silent and the bar waits for
                    // onPageFinished.
                    progressBar.setVisibility(View.GONE);
                    UiUtils.showToast(WebViewActivity.this, "HTTP Error " + errorResponse.getStatusCode());
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() != null && uri.getHost() != null
                        && uri.getScheme().equals("valtavio") && uri.getHost().equals("close")) {
                    finish();
                    return true;
                } else if (uri.getLastPathSegment() != null && uri.getLastPathSegment().contains("pdf")) {
                    // Use Google Docs reader for PDFs
                    view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                    // A last segment such as terms.pdf is reloaded as the viewer URL with the
                    // original encoded into its query; the viewer's own path ends in gview, so it
                    // does not match again.
                    return true;
                } else if (uri.getScheme() != null && uri.getScheme().contentEquals("http")) {
                    // Force https.
                    url = url.replaceFirst("http", "https");
                    view.loadUrl(url);
                    return true;
                } else {
                    // False lets the WebView load the URL itself.
                    return false;
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The merchant branch needs the key present with a non-null value; otherwise the code
            // and URL extras are checked.
            if (extras.containsKey(ARG_KEY_ONLINE_MERCHANT) && extras.get(ARG_KEY_ONLINE_MERCHANT) != null) {
                analyticsScreenName = getString(R.string.ga_screen_merchant_online_store);
                onlineMerchant = extras.getParcelable(ARG_KEY_ONLINE_MERCHANT);
                url = onlineMerchant.getAffiliateUrl();
                if (url.startsWith("http://")) {
                    url = url.replace("http://", "https://");
                } else if (url.startsWith("www")) {
                    url = "https://" + url;
                }
            } else {
                analyticsScreenName = getString(R.string.ga_screen_webview);
                // A missing code reads as 0, which selects the plain URL extra below.
                int urlCode = extras.getInt(ARG_KEY_URL_CODE, 0);
                if (urlCode > 0) {
                    switch (urlCode) {
                        case PRIVACY_POLICY:
                            // Main-site pages pass true and partner-site pages pass false to
                            // getWebSubdomain, and the result is put in front of the host name.
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#privacy-policy";
                            break;
                        case PRIVACY_POLICY_BCBSSC:
                            url = "https://" + PfUtils.getWebSubdomain(false) + "partner.shopper-rewards.example/#privacy-policy";
                            break;
                        case TERMS_OF_SERVICE:
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#terms-of-service";
                            break;
                        case TERMS_OF_SERVICE_BCBSSC:
                            url = "https://" + PfUtils.getWebSubdomain(false) + "partner.shopper-rewards.example/#terms-of-service";
                            break;
                        case PREPAID_PRIVACY_NOTICE:
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#prepaid-policy";
                            break;
                        case PREPAID_PRIVACY_NOTICE_BCBSSC:
                            url = "https://" + PfUtils.getWebSubdomain(false) + "partner.shopper-rewards.example/#prepaid-policy";
                            break;
                        case ACCOUNT_AGREEMENT:
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#accountholder-agreement";
                            break;
                        case CARDHOLDER_AGREEMENT:
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#cardholder-agreement";
                            break;
                        case CARDHOLDER_AGREEMENT_BCBSSC:
                            url = "https://" + PfUtils.getWebSubdomain(false) + "partner.shopper-rewards.example/#cardholder-agreement";
                            break;
                        case FEES:
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#fees";
                            break;
                        // Codes 16 and 17 have no named constant, so callers must pass these
                        // literal values.
                        case 16:
                            url = "https://" + PfUtils.getWebSubdomain(true) + "shopper-rewards.example/#incentives";
                            break;
                        case 17:
                            url = "https://support.shopper-rewards.example/hc/en-us/articles/205035064";
                            break;
                    }
                } else {
                    url = extras.getString(ARG_KEY_URL);
                }
            }
        } else {
            Timber.e("Intent had no extras");
        }

        // The single load happens after every branch; a reload via a rewritten link goes through
        // shouldOverrideUrlLoading instead.
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reports it again; merchant screens
        // send the merchant group GUID on the merchant dimension, others send the URL on the
        // web-URL dimension.
        if (onlineMerchant != null) {
            sendScreen(analyticsScreenName, getResources().getInteger(R.integer.ga_dimension_index_merchant_group_guid), onlineMerchant.getMerchantGroupGuid());
        } else {
            sendScreen(analyticsScreenName, getResources().getInteger(R.integer.ga_dimension_index_web_url), url);
        }
    }

    @Override
    public void onStop() {
        disposable.clear();
        super.onStop();
    }
}
