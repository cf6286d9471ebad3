// Stand-in for the Dropbox Core SDK (FileMetadata): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {

    private final Date clientModified;
    private final long size;

    FileMetadata(String pathDisplay, Date clientModified, long size) {
        super(pathDisplay);
        this.clientModified = clientModified;
        this.size = size;
    }

    public Date getClientModified() {
        return clientModified;
    }

    public long getSize() {
        return size;
    }
}
