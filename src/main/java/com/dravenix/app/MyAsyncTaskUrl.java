/*
 * Performs one HTTP GET in the background and passes the first line of the reply to a callback. A
 * progress dialog blocks the screen in between. AsyncTask runs onPreExecute, then doInBackground
 * on a worker thread, then onPostExecute back on the UI thread. The context must be an Activity,
 * because the dialog is shown by casting it.
 */
package com.dravenix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyAsyncTaskUrl extends AsyncTask<Object, Object, String> {

    Context mContext = null;
    private ProgressDialog mProgressIndicator = null;
    public  AsyncResponseUrl delegate = null;
    private String url = "", header="";
    private int index = 0;

    BCL bcl = new BCL();

    public  MyAsyncTaskUrl(AsyncResponseUrl responseDelegate, Context context,
                           String url, String header, int ind) {
        this.header = header;
        this.index = ind;
        this.url = url;
        mContext = context;
        delegate = responseDelegate;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mProgressIndicator = ProgressDialog.show((Activity) mContext,
                "Processing..", "Please wait", true);
    }

    @Override
    protected String doInBackground(Object... arg0) {
        String line = "";
        HttpURLConnection connection = null;
        try {
            // Base64.DEFAULT output can contain "+" and line breaks, so "+" is escaped and
            // newlines dropped before the URL is opened; spaces become %20.
            url = url.replace(" ", "%20");
            url = url.replace("+", "%2B");
            url = url.replace("\n","");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect timeout is set, at 30 seconds; reads use the connection's default.
            connection.setConnectTimeout(30000);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Any failure, or an empty reply, leaves line as "", which callers treat as no
                // data.
                String first = br.readLine();
                if (first != null) line = first;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (connection != null) connection.disconnect();
        }

        return line;
    }

    @Override
    protected void onPostExecute(String line) {
        // The delegate runs before the dialog is dismissed, so any screen change it starts happens
        // while the dialog is still up.
        delegate.processFinish(line);
        mProgressIndicator.hide();
        mProgressIndicator.dismiss();
    }

}
