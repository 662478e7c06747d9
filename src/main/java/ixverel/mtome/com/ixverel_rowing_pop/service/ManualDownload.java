/*
 * The constructor itself starts the download: it spawns a thread that streams the URL's body in 4
 * KB chunks into the public Downloads folder, under the URL's last path segment. Once the file is
 * written, the UI thread opens it with an ACTION_VIEW intent typed application/pdf, through the
 * FileProvider whose authority is the package name plus ".fileprovider", with a read grant. A
 * failure during the download is logged and nothing is opened.
 */
package ixverel.mtome.com.ixverel_rowing_pop.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a manual PDF into the public download folder and opens it in a PDF viewer, which
 * reads it through the app's FileProvider.
 */
public class ManualDownload {

    public ManualDownload(final Activity activity, final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final File file = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                            Uri.parse(url).getLastPathSegment());
                    // Creates the folder when missing; its result isn't checked, and a failure
                    // shows up when the output stream opens.
                    file.getParentFile().mkdirs();

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream input = conn.getInputStream();
                    OutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int read;
                    // read returns -1 at the end, and only the bytes actually read are written.
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.close();
                    input.close();

                    // The viewer is started only after both streams are closed, so it sees the
                    // complete file.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "application/pdf");
                            // The grant lets the viewer read the content URI that the FileProvider
                            // hands out.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    // Covers only the download; the runnable runs later on the UI thread, outside
                    // this try.
                    Log.e("RowingPop", "ManualDownload Exception e : " + e);
                }
            }
        }.start();
    }
}
