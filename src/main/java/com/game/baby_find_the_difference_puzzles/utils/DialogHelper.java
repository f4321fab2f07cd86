/*
 * Static helpers that build and show the app's dialogs: a contact form, a plain alert, a
 * privacy-policy message and an HTML viewer. The privacy dialog's neutral button opens the contact
 * form. That form checks its fields, packs them into a ContactInfo and hands it to ContactSender
 * along with a Handler, which closes the form when a result message arrives. The HTML viewer keeps
 * tapped links out of its WebView by passing them to other apps. No method keeps state between
 * calls; each builds its views again from the context it is given.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import androidx.core.content.ContextCompat;

import com.game.baby_find_the_difference_puzzles.R;

public class DialogHelper {

    /**
     * Checks stop at the first field that fails, in this order: query type, name, email, message.
     * Phone is never checked and may be empty. While a send is pending, the form is hidden behind
     * a progress bar.
     */
    public static void showContactDialog(final Context context) {
        final Animation animShake = AnimationUtils.loadAnimation(context, R.anim.one_shake);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.setCancelable(true);

        // The window params are copied here but applied only after dialog.show(), which makes the
        // dialog fill the screen in both directions.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        final AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerQueryType);
        final ProgressBar progressBar = dialog.findViewById(R.id.contactProgress);
        final ScrollView scrollView = dialog.findViewById(R.id.scrollViewContactForm);
        final AppCompatEditText nameEditText = dialog.findViewById(R.id.editTextContactName);
        final AppCompatEditText emailEditText = dialog.findViewById(R.id.editTextContactEmail);
        final AppCompatEditText msgEditText = dialog.findViewById(R.id.editTextContactMsg);
        final AppCompatEditText phoneEditText = dialog.findViewById(R.id.editTextContactPhone);

        // Index 0 of this array works as a placeholder. The spinner starts there, and a submit
        // with it still selected is rejected.
        final String[] QUERY_TYPE_ARRAY = context.getResources().getStringArray(R.array.query_type);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, QUERY_TYPE_ARRAY);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        dialog.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            String strName = nameEditText.getText().toString();
            String strEmail = emailEditText.getText().toString();
            String strMsg = msgEditText.getText().toString();
            String strPhone = phoneEditText.getText().toString();

            int queryFormItemType = spinner.getSelectedItemPosition();
            if (queryFormItemType == 0) {
                spinner.startAnimation(animShake);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.select_query_txt), Toast.LENGTH_SHORT).show();
                return;
            }

            if (strName.length() == 0) {
                nameEditText.startAnimation(animShake);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.warning_name), Toast.LENGTH_SHORT).show();
                nameEditText.setError(context.getResources().getString(R.string.warning_name));
                return;
            } else {
                nameEditText.setError(null);
            }

            // Both an empty string and any string that AppUtils.isValidEmail rejects stop the
            // submit here.
            if (strEmail.length() == 0 || !AppUtils.isValidEmail(strEmail)) {
                emailEditText.startAnimation(animShake);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.warning_email), Toast.LENGTH_SHORT).show();
                emailEditText.setError(context.getResources().getString(R.string.warning_email));
                return;
            } else {
                emailEditText.setError(null);
            }

            if (strMsg.length() == 0) {
                msgEditText.startAnimation(animShake);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.warning_msg), Toast.LENGTH_SHORT).show();
                msgEditText.setError(context.getResources().getString(R.string.warning_msg));
                return;
            } else {
                msgEditText.setError(null);
            }

            // From here the form can no longer be edited. Only the handler or the catch below
            // hides the progress bar and closes the dialog.
            scrollView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // The position was checked above to be greater than 0, and the adapter is backed by
            // this same array, so the index is in range.
            String chosenQueryType = QUERY_TYPE_ARRAY[spinner.getSelectedItemPosition()];
            ContactInfo contactInfo = new ContactInfo();

            // Lowercase key of the query type, non-alphanumeric runs replaced by "_"
            String sanitizedQueryType = chosenQueryType.replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase();
            // Example: "Bug Report!" becomes "bug_report_", because the space and the trailing "!"
            // each form one run.
            contactInfo.setQueryTypeKey(sanitizedQueryType);

            contactInfo.setQueryType(chosenQueryType);
            contactInfo.setName(strName);
            contactInfo.setEmail(strEmail);
            contactInfo.setMessage(strMsg);
            contactInfo.setPhone(strPhone);
            contactInfo.setDeviceInfo(AppUtils.getDeviceInfo(context));
            contactInfo.setPackageName(context.getApplicationContext().getPackageName());

            try {
                // A what of 0 means failure and 1 means success. Both show a toast and close the
                // dialog, but only while it is still showing, so a result that arrives after the
                // user cancelled is ignored. Any other what value only goes to the superclass.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                                if (dialog != null && dialog.isShowing()) {
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_failed_txt), Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                                break;
                            case 1:
                                if (dialog != null && dialog.isShowing()) {
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_sent_txt), Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
                // The no-argument Handler binds to the looper of the thread that creates it. Here
                // that is the click listener's UI thread, so the result messages are handled
                // there.
                ContactSender.getInstance(context).send(contactInfo, handler);
            } catch (Exception e) {
                if (dialog != null && dialog.isShowing()) {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_failed_txt), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }
        });

        // Cancel only dismisses; nothing that was typed is kept.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * A null title or message is left unset rather than shown empty. The single neutral OK button
     * only dismisses.
     */
    public static void showAlert(Context context, String title, String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        if (title != null) alertDialog.setTitle(title);
        if (msg != null) alertDialog.setMessage(msg);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }

    /**
     * The policy string is rendered as HTML. The positive Cancel button dismisses. Contact us
     * opens the contact form with the same activity and then dismisses this dialog.
     */
    public static void showPrivacyPolicy(final Activity activity){
        final String policyStr = activity.getResources()
                .getString(R.string.priv_policy);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Html.fromHtml(policyStr));
        builder.setPositiveButton(activity.getString(R.string.label_cancel),
                (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton(activity.getString(R.string.contact_us),
                (dialog, which) -> {
                    showContactDialog(activity);
                    dialog.dismiss();
                });
        AlertDialog alertDialog = builder.create();

        // Set custom text color BEFORE showing the dialog
        alertDialog.setOnShowListener(dialog -> {
            // The listener fires after show(), when getButton can return the buttons that were
            // created.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.color_btn_neutral_text));

            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setTextColor(ContextCompat.getColor(activity, R.color.color_btn_positive_text));
        });

        alertDialog.show(); // Call show() after setting listener

        // The message TextView exists only after show(). Giving it LinkMovementMethod makes links
        // in the rendered HTML respond to taps, and the instanceof check skips this step when the
        // view is absent.
        if (alertDialog.findViewById(android.R.id.message) instanceof TextView)
            ((TextView) alertDialog.findViewById(android.R.id.message))
                    .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows htmlString in a WebView inside an AlertDialog with one Cancel button. JavaScript and
     * automatic window opening are on, and zoom is off.
     */
    public static void showHtmlDialog(final Context context, final String htmlString) {
        WebView webView = new WebView(context);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {

            // Every path returns true, so the WebView never follows a tapped link by itself. The
            // only load inside the view is the fallback used when no app can open a Play Store
            // link.
            private boolean handleUrl(WebView view, String url){
                // This test runs before any scheme test. So an https Play Store link ends here and
                // not in the generic branch at the bottom.
                if(url.contains("play.google.com")) {
                    try {
                        Uri marketUri = Uri.parse(url);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        context.startActivity(marketIntent);
                        return true;
                    }catch(ActivityNotFoundException e){
                        view.loadUrl(url);
                        return true;
                    }
                }
                if( url != null && url.startsWith("http://")){
                    if(!url.contains("play.google.com")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                }else if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        // Once the dialer has opened, the page is reloaded.
                        view.reload();
                    } catch (ActivityNotFoundException e) {
                        // No dialer on this device: the link does nothing.
                    }
                    return true;
                }
                // Any other scheme, including https, goes to an external ACTION_VIEW. With no app
                // for it on this device, the link does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                return handleUrl(view, url);
            }
            // Newer platforms call this overload, and it sends the request URL through the same
            // handleUrl.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        // Loading starts before any dialog exists; the WebView is then handed to the builder as
        // the dialog's content.
        webView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(webView);
        builder.setPositiveButton(context.getString(R.string.label_cancel),
                (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        // Colours the Cancel button once the dialog is shown and the button exists.
        alertDialog.setOnShowListener(dialog -> alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.color_btn_neutral_text)));
        alertDialog.show();
    }
}
