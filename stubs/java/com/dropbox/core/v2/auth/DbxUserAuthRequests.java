// Stand-in for the Dropbox Core SDK (DbxUserAuthRequests): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

public class DbxUserAuthRequests {

    private final DbxClientV2 client;

    public DbxUserAuthRequests(DbxClientV2 client) {
        this.client = client;
    }

    public void tokenRevoke() throws DbxException {
        client.revoke();
    }
}
