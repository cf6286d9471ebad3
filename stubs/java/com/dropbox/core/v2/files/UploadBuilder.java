// Stand-in for the Dropbox Core SDK (UploadBuilder): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class UploadBuilder {

    private final DbxUserFilesRequests requests;
    private final String path;
    private Date clientModified;

    UploadBuilder(DbxUserFilesRequests requests, String path) {
        this.requests = requests;
        this.path = path;
    }

    // Every upload here overwrites, so the mode and autorename change nothing; there are no notifications to mute.
    public UploadBuilder withMode(WriteMode mode) {
        return this;
    }

    public UploadBuilder withClientModified(Date clientModified) {
        this.clientModified = clientModified;
        return this;
    }

    public UploadBuilder withAutorename(Boolean autorename) {
        return this;
    }

    public UploadBuilder withMute(Boolean mute) {
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        File file = requests.file(path);
        file.getParentFile().mkdirs();
        // No size limit here; the SDK's single upload takes at most 150 MB.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (clientModified != null) {
            file.setLastModified(clientModified.getTime() / 1000 * 1000);
        }
        return requests.fileMetadata(path, file);
    }
}
