/*
 * Fetches a URL with a GET request and returns the response body as text, or null on failure.
 * download opens the connection and passes the buffered stream to readStream, which reads it line
 * by line and closes it.
 */
package com.dorvolor.listasiptvpro.classes;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Classe responsável por fazer downloads das urls remotas.
 **/

public class UrlDownloader {

    private static final String TAG = "UrlDownloader";

    // converte o resultado em texto
    private String readStream(InputStream is) {

        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        // The reader decodes bytes with the platform's default charset.
        reader = new BufferedReader(new InputStreamReader(is));

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets '\n' appended, so the result always ends with a newline and line
                // endings come out as '\n' whatever the source used.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error discards the partial text and returns null; the finally block still
            // closes the stream.
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    // abre a conexão com a url
    public String download(String url) {

        // Stays null unless the whole read succeeds, so each failure path returns null after
        // logging. That covers bad URLs, HTTP error statuses surfaced as IOException, and runtime
        // errors. The call blocks on network I/O, so callers must run it off the UI thread.
        String result = null;

        try {
            URL mUrl = new URL(url);
            InputStream is;
            HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            is = new BufferedInputStream(urlConnection.getInputStream());
            result = readStream(is);

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return result;
    }
}
