package no.vg.pluss.browsearticles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import no.vg.pluss.dialog.DialogHandler;

class GetVideoURLTask extends AsyncTask<String, Void, String> {
    /**
     * Must be an Activity, since it is cast to one to show the error dialog.
     */
    private final Context context;

    GetVideoURLTask(Context context) {
        this.context = context;
    }

    // Method to get the url behind a redirect without following it
    private String getRedirectURL(String originalURL) throws MalformedURLException, IOException {
        // Redirects are turned off so a 3xx response stays visible and its Location header can be
        // read; getHeaderField opens the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(originalURL).openConnection();
        connection.setInstanceFollowRedirects(false);
        // Parsing and re-serializing the header value requires it to be a well-formed URL; a
        // malformed value throws MalformedURLException.
        return new URL(connection.getHeaderField("Location")).toString();
    }

    private void startVideoIntent(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the viewer, such as no installed app that can handle video,
            // shows a dialog instead.
            DialogHandler.showMessageDialog((Activity) context, "det skjedde en feil", "Enheten mangler en app som kan åpne denne lenken.", null);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is used.
        String url = params[0];

        try {
            url = getRedirectURL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // On either failure the result becomes an empty string, which onPostExecute still
            // passes to the viewer intent.
            url = "";
        } catch (IOException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        startVideoIntent(url);
    }
}
