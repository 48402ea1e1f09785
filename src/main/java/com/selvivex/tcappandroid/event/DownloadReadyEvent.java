/*
 * Event carrying one File, set in the constructor and read through getFile.
 */
package com.selvivex.tcappandroid.event;

import java.io.File;

public class DownloadReadyEvent {

    private File file;

    public DownloadReadyEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
