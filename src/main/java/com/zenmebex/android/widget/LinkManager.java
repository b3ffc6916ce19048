/*
 * Opens a link in an outside viewer. URLs containing api.zenmebex are first fetched through the
 * Endpoint on a background AsyncTask, and the redirect_url read from the JSON reply is opened in
 * their place. Any other URL is opened directly. A failed lookup shows a short error toast.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.Log;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import okhttp3.Response;

public class LinkManager {

    Context context;
    Endpoint endpoint;

    public LinkManager(Context context, Gathering gathering) {
        this.context = context;
        this.endpoint = gathering.getEndpoint();
    }

    public LinkManager(Context context, Endpoint endpoint) {
        this.context = context;
        this.endpoint = endpoint;
    }

    public void fetchLinkUrl(String url) {
        if (url.contains("api.zenmebex")) {
            new RequestPrivateLink().execute(url);
        } else {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(linkIntent);
        }
    }

    /**
     * Reads one JSON object and returns its redirect_url, or null when that key is missing. Other
     * keys are skipped, and if the key repeats, the last value wins.
     */
    private String readRedirectLink(JsonReader jsonReader) throws IOException {
        String linkUrl = null;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (name.equals("redirect_url")) {
                linkUrl = jsonReader.nextString();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return linkUrl;
    }

    private class RequestPrivateLink extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URI uri = URI.create(params[0]);
            String linkUrl = null;
            Response response = null;
            try {
                response = endpoint.get(uri);
                // Status codes up to 201 count as success, and the body is parsed only when it
                // starts with a JSON object.
                if (response.code() <= 201) {
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(response.body().byteStream()));
                    if(jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        linkUrl = readRedirectLink(jsonReader);
                    }
                    jsonReader.close();
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                // The response body is closed whenever a response exists, including after an
                // IOException while reading it.
                if (response != null) {
                    response.body().close();
                }
            }
            return linkUrl;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String linkUrl) {
            if (linkUrl != null) {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                context.startActivity(linkIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.link_open_error), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
