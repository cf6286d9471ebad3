// Stand-in for the Dropbox Core SDK (Metadata, here a folder): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.files;

public class Metadata {

    private final String pathDisplay;

    Metadata(String pathDisplay) {
        this.pathDisplay = pathDisplay;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }
}
