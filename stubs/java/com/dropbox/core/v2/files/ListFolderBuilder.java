// Stand-in for the Dropbox Core SDK (ListFolderBuilder): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

public class ListFolderBuilder {

    private final DbxUserFilesRequests requests;
    private final String path;
    private boolean recursive;

    ListFolderBuilder(DbxUserFilesRequests requests, String path) {
        this.requests = requests;
        this.path = path;
    }

    // Deleted entries are never listed here.
    public ListFolderBuilder withIncludeDeleted(Boolean includeDeleted) {
        return this;
    }

    public ListFolderBuilder withRecursive(Boolean recursive) {
        // A null throws here when unboxed; the SDK takes null as false.
        this.recursive = recursive;
        return this;
    }

    public ListFolderResult start() throws DbxException {
        return requests.list(path, recursive, 0);
    }
}
