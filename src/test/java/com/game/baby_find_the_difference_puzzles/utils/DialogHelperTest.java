/*
 * Robolectric tests of DialogHelper's dialogs in an AppCompatActivity, read back through
 * ShadowDialog and ShadowToast. The contact form is driven by clicking submit. Its checks are met
 * one field at a time, and then a filled form is posted to a loopback HTTP server whose address is
 * stored under CONTACT_URL, which answers once with 200 and once with 500. The privacy policy, the
 * stored HTML opened by AppUtils.openMoreKidsApp with its link routing, and the plain alert are
 * checked too.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.game.baby_find_the_difference_puzzles.R;
import com.game.baby_find_the_difference_puzzles.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the contact form, the privacy policy, the HTML dialog and the alert. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Dialog openContactForm() {
        DialogHelper.showContactDialog(activity);
        // Runs queued main-looper work before the latest dialog is taken.
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private void submitExpecting(Dialog dialog, int toastId) {
        dialog.findViewById(R.id.btnSubmit).performClick();
        TestSupport.idle();
        // A refusal shows only as a toast, so the newest toast's text names the check that failed.
        assertEquals(activity.getString(toastId), ShadowToast.getTextOfLatestToast());
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void fill(Dialog dialog) {
        ((Spinner) dialog.findViewById(R.id.spinnerQueryType)).setSelection(1);
        type(dialog, R.id.editTextContactName, "Ann");
        type(dialog, R.id.editTextContactEmail, "ann@example.com");
        type(dialog, R.id.editTextContactMsg, "Hello there");
    }

    @Test
    public void contactFormRefusesEachMissingFieldInOrder() {
        Dialog dialog = openContactForm();
        // Checks run in a fixed order: query type, name, email, then message. Each submit reports
        // only the first one still failing.
        submitExpecting(dialog, R.string.select_query_txt);
        ((Spinner) dialog.findViewById(R.id.spinnerQueryType)).setSelection(1);
        submitExpecting(dialog, R.string.warning_name);
        type(dialog, R.id.editTextContactName, "Ann");
        submitExpecting(dialog, R.string.warning_email);
        type(dialog, R.id.editTextContactEmail, "ann@");
        // A malformed address gets the same warning as an empty one.
        submitExpecting(dialog, R.string.warning_email);
        type(dialog, R.id.editTextContactEmail, "ann@example.com");
        submitExpecting(dialog, R.string.warning_msg);
        // Refused submits leave the form open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aGoodFormReachesTheContactServerAndTheDialogSaysHowItWent() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Held in an array so the handler, a lambda run on the server's thread, reads the status
        // the test changes later.
        int[] status = {200};
        HttpServer server = TestSupport.loopbackServer();
        server.createContext("/contact", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // The body is form-encoded; decoding turns it back into readable pairs such as
                // message=Hello there.
                bodies.add(URLDecoder.decode(out.toString("UTF-8"), "UTF-8"));
            }
            // Length -1 sends the headers with no body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            activity.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString("CONTACT_URL", TestSupport.url(server, "/contact")).commit();
            Dialog dialog = openContactForm();
            fill(dialog);
            dialog.findViewById(R.id.btnSubmit).performClick();
            // Checked before awaiting, because the progress shows while the send is still in
            // flight.
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.contactProgress).getVisibility());
            // The dialog closes once the reply is handled, whatever the status.
            TestSupport.await(() -> !dialog.isShowing());
            assertEquals(activity.getString(R.string.msg_sent_txt), ShadowToast.getTextOfLatestToast());
            String body = bodies.get(0);
            // Each pair is followed by &, so a match cannot stop partway through a longer value.
            // The spinner's second entry gives the label Question and the key question.
            assertTrue(body, body.contains("query_type=Question&") && body.contains("query_type_key=question&"));
            assertTrue(body, body.contains("name=Ann&") && body.contains("email=ann@example.com&"));
            // The device info text rides in the same body.
            assertTrue(body, body.contains("message=Hello there&") && body.contains("APP_PKG : " + activity.getPackageName()));

            status[0] = 500;
            Dialog again = openContactForm();
            fill(again);
            again.findViewById(R.id.btnSubmit).performClick();
            TestSupport.await(() -> !again.isShowing());
            // A 500 reply still closes the dialog, but with the failure toast instead.
            assertEquals(activity.getString(R.string.msg_failed_txt), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void privacyPolicyLinksWorkAndItsContactButtonOpensTheForm() {
        DialogHelper.showPrivacyPolicy(activity);
        TestSupport.idle();
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = policy.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Privacy policy"));
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // The neutral button closes the policy and opens the contact form, found by its spinner.
        policy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertFalse(policy.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerQueryType));
    }

    /**
     * Depth-first search from the decor view; returns the first WebView met, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent route(WebViewClient client, WebView view, String url) {
        // The client must consume the URL. The next started activity is then taken off
        // Robolectric's queue, so each call sees only its own.
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreKidsAppShowsTheStoredHtmlWhoseLinksLeaveTheDialog() {
        // With no MORE_KIDS_APP stored, nothing opens.
        assertFalse(AppUtils.openMoreKidsApp(activity, "ignored"));
        activity.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("MORE_KIDS_APP", "<a href=\"tel:123\">call</a>").commit();
        assertTrue(AppUtils.openMoreKidsApp(activity, "ignored"));
        TestSupport.idle();
        WebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The stored HTML is loaded as it is, through loadDataWithBaseURL.
        assertEquals("<a href=\"tel:123\">call</a>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String play = "https://play.google.com/store/apps/details?id=a.b";
        Intent intent = route(client, webView, play);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(play, intent.getDataString());
        // tel: links become a dial intent; web and mailto links keep their URL as the intent's
        // data.
        assertEquals(Intent.ACTION_DIAL, route(client, webView, "tel:123").getAction());
        assertEquals("http://example.com/", route(client, webView, "http://example.com/").getDataString());
        assertEquals("mailto:a@example.com", route(client, webView, "mailto:a@example.com").getDataString());

        // A store link no app takes opens inside the dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes an unresolved start fail, which is what sends the store link
        // back into the WebView here.
        assertTrue(client.shouldOverrideUrlLoading(webView, play));
        assertEquals(play, shadowOf(webView).getLastLoadedUrl());
        // A phone or mail link that no app takes does nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
    }

    @Test
    public void alertShowsItsTitleAndMessage() {
        DialogHelper.showAlert(activity, "Title", "Message");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Message", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The neutral button dismisses the alert.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertFalse(alert.isShowing());
    }
}
