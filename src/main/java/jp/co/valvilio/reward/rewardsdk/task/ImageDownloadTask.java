/*
 * Downloads one image with an HTTP GET on a background thread, decodes it into a Bitmap on the
 * main thread, and hands it to a BitmapDownloadCallback together with the caller's image name. The
 * constructor parses the URL; on a malformed URL it reports failure at once and cancels the task.
 * downloadImage returns the raw bytes only for status 200, otherwise null. onPostExecute reports
 * failure whenever the bytes are null, empty or not decodable.
 */
package jp.co.valvilio.reward.rewardsdk.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.valvilio.reward.rewardsdk.callback.BitmapDownloadCallback;
import jp.co.valvilio.reward.rewardsdk.net.HttpConnectionHelper;
import jp.co.valvilio.reward.rewardsdk.network.model.BitmapResult;

public class ImageDownloadTask extends AsyncTask<String, String, byte[]> {

    private URL url;
    private BitmapDownloadCallback callback;
    private String imageName;

    public ImageDownloadTask(String imageUrl, String imageName, BitmapDownloadCallback callback) {
        try {
            // On a malformed URL the callback fires synchronously from the constructor, before
            // execute, and the fields stay null; once cancelled, AsyncTask calls onCancelled
            // instead of onPostExecute, so the failure is not reported twice.
            this.url = new URL(imageUrl);
            this.callback = callback;
            this.imageName = imageName;
        } catch (MalformedURLException e) {
            if (callback != null) {
                 callback.downloadBitmapImageFailed("Image URL is invalid");
            }
            cancel(true);
        }
    }

    private byte[] downloadImage() {
        HttpURLConnection c = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {

            // url is null only when construction failed, and then the result is null.
            c = HttpConnectionHelper.openConnection(url);
            if (c == null) {
                return null;
            }

            c.setRequestMethod("GET");
            c.setReadTimeout(8000);
            c.setConnectTimeout(8000);
            c.setRequestProperty("Connection", "close");

            // Pick the content type from the file extension of the URL
            String urlStr = url.toString();
            // For a URL ending in "/logo.png" the extension is ".png"; "logo.png?v=2" gives
            // ".png?v=2", and ".PNG" also misses because the comparisons are case-sensitive, so
            // neither sets the header.
            String extension = urlStr.substring(urlStr.lastIndexOf("."));
            String contentType = null;
            if (".jpeg".equals(extension) || ".jpg".equals(extension)) {
                contentType = "image/jpeg";
            } else if (".png".equals(extension)) {
                contentType = "image/png";
            } else if (".gif".equals(extension)) {
                contentType = "image/gif";
            } else if (".bmp".equals(extension)) {
                contentType = "image/bmp";
            }
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }

            c.connect();

            int status = c.getResponseCode();
            // Any status other than 200, including other 2xx codes, drains the error stream and
            // returns null.
            if (status == HttpURLConnection.HTTP_OK) {
                is = c.getInputStream();
            } else {
                is = c.getErrorStream();
                if (is != null) {
                    byte[] byteBuffer = new byte[8096];
                    while (is.read(byteBuffer) > 0) {
                        // Do nothing
                    }
                }
                // Return error
                return null;
            }

            byte[] byteBuffer = new byte[8096];
            bos = new ByteArrayOutputStream();
            int length;
            while ((length = is.read(byteBuffer)) > 0) {
                bos.write(byteBuffer, 0, length);
            }

            // The finally block still runs after this return and closes the stream and the
            // connection.
            return bos.toByteArray();

        } catch (IOException ioe) {
            // onPostExecute reports the failure on the main thread

        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ignored) {

            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {

            }

            if (c != null) {
                c.disconnect();
            }
        }
        // Reached only after an IOException, which is swallowed above.
        return null;
    }

    @Override
    protected byte[] doInBackground(String... params) {

        // The execute arguments are ignored; the URL comes from the constructor.
        return downloadImage();
    }

    @Override
    protected void onPostExecute(byte[] imageData) {
        super.onPostExecute(imageData);

        Bitmap imageBitmap = null;
        // decodeByteArray returns null for bytes it cannot decode, for example an HTML page served
        // with status 200, which then takes the failure branch below.
        if (imageData != null && imageData.length > 0) {
            imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }

        //Trigger the callback
        if (this.callback != null && imageBitmap != null) {
            BitmapResult bitmapResult = new BitmapResult();
            bitmapResult.setImageName(imageName);
            bitmapResult.setBitmap(imageBitmap);
            this.callback.downloadBitmapImage(bitmapResult);
        } else if (this.callback != null) {
            this.callback.downloadBitmapImageFailed("Image download Connection failed");
        }
    }
}
