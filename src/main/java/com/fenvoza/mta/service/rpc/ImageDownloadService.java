/*
 * Fetches one banner with a GET against the base URL and hands the body to BannerUtil.saveBanner
 * together with the relative path. Failures are logged rather than thrown, so a caller cannot tell
 * whether a banner was saved.
 */
package com.fenvoza.mta.service.rpc;

import android.content.Context;
import android.util.Log;

import com.fenvoza.mta.util.BannerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloadService extends AbstractHTTPService
{
    /**
     * The log tag.
     */
    private static final String TAG = ImageDownloadService.class.getSimpleName();

    public ImageDownloadService()
    {
    }

    public ImageDownloadService(String httpUrl)
    {
        super(httpUrl);
    }

    public void downloadBanner(Context context, String relativeUrl)
    {
        // Exactly one slash joins the parts: with base B, both "img/a.png" and "/img/a.png" give
        // B/img/a.png, while the unmodified relativeUrl is what saveBanner receives.
        String imageUrl = httpUrl + (relativeUrl.startsWith("/") ? relativeUrl : "/" + relativeUrl);
        Log.d(TAG, "Url = " + imageUrl);
        InputStream inputStream = null;
        try
        {
            HttpResponse response = httpClient.execute(new HttpGet(imageUrl));
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 skips saving; only the status code is logged.
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                inputStream = response.getEntity().getContent();
                BannerUtil.saveBanner(context, inputStream, relativeUrl);
            }
            Log.d(TAG, "Status code = " + statusCode);
        }
        catch (IOException e)
        {
            Log.e(TAG, "An error occurs during retrieving the banner!", e);
        }
        finally
        {
            // The stream is assigned only after a 200, so it is closed only when it was opened.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "An error occurs during closing the stream!", e);
                }
            }
        }
    }
}
