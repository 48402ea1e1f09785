/*
 * On a download-complete broadcast, compares the download id with the one TCApplication stored for
 * the dance card; on a match it posts a DownloadReadyEvent with the file in the public Downloads
 * folder named by the stored title.
 */
package com.selvivex.tcappandroid.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.event.DownloadReadyEvent;
import com.selvivex.tcappandroid.event.TCBus;

import java.io.File;

/**
 * BroadcastReceiver which, when the dance card's download is complete, posts the downloaded file for sharing
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing, so such a broadcast matches only if the stored id is also
        // -1.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        TCApplication application = (TCApplication) context.getApplicationContext();

        if (downloadId == application.getDancecardDownloadId()) {
            // The path is built, not checked; the file is expected there under the stored title.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    application.getDancecardDownloadTitle());
            TCBus.post(new DownloadReadyEvent(file));
        }
    }
}
