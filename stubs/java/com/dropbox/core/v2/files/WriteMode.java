// Stand-in for the Dropbox Core SDK (WriteMode): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.files;

public enum WriteMode {
    /**
     * Only OVERWRITE exists here; the SDK also has ADD and UPDATE.
     */
    OVERWRITE
}
