/*
 * Sends a ContactInfo as a form-encoded POST on a new background thread and reports the outcome to
 * a Handler as message what 1 or 0. The target URL is read from PreferenceStore on each send,
 * falling back to a string resource, so a changed CONTACT_URL takes effect on the next send. One
 * instance holds the application context and is shared by the whole process.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;
import android.os.Handler;

import com.game.baby_find_the_difference_puzzles.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts contact forms to the contact server, form-encoded, off the UI thread. The server's URL is
 * the CONTACT_URL setting, by default the contact_url string.
 */
public class ContactSender {
    private static volatile ContactSender instance = null;

    private final Context context;

    private ContactSender(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static ContactSender getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactSender.class) {
                if (instance == null) {
                    instance = new ContactSender(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends the handler what 1 when the server answers 2xx, and 0 for any other answer or error.
     */
    public void send(final ContactInfo info, final Handler handler) {
        // The URL is read on the calling thread before the worker starts, so each send uses the
        // setting as it stood at that moment.
        final String url = PreferenceStore.getInstance(context).getString("CONTACT_URL", context.getString(R.string.contact_url));
        // Each call starts its own thread; there is no queue and no limit on concurrent sends.
        new Thread(() -> {
            int result = 0;
            try {
                // Building the body can throw, for example on a null field, and the catch below
                // turns that into result 0.
                byte[] body = formBody(info).getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Without these limits, an unreachable server could hold the thread for a long
                    // time before the handler is told anything.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Closing the stream ends the request body before getResponseCode waits for
                    // the reply.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        result = 1;
                    }
                } finally {
                    // Runs whether or not writing or reading failed, so the connection is always
                    // released.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a timeout or an I/O error, leaves result
                // at 0.
                e.printStackTrace();
            }
            // Sent on every path, success or failure; the thread that handles the message is the
            // Handler's looper thread, not this worker.
            handler.sendEmptyMessage(result);
        }).start();
    }

    private static String formBody(ContactInfo info) throws Exception {
        String[][] fields = {
                {"query_type_key", info.queryTypeKey},
                {"query_type", info.queryType},
                {"name", info.name},
                {"email", info.email},
                {"message", info.message},
                {"phone", info.phone},
                {"device_info", info.deviceInfo},
                {"package_name", info.packageName},
        };
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            // A separator goes only between pairs, giving for example name=Ann+Lee&email=a%40b.c.
            // Keys are written as they are, and only values are encoded.
            if (sb.length() > 0) sb.append('&');
            sb.append(field[0]).append('=').append(URLEncoder.encode(field[1], "UTF-8"));
        }
        return sb.toString();
    }
}
