// Stand-in for the Dropbox Core SDK (DbxUserUsersRequests): the account is named by -Ddropbox.user; see README.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

public class DbxUserUsersRequests {

    private final DbxClientV2 client;

    public DbxUserUsersRequests(DbxClientV2 client) {
        this.client = client;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        client.folder();
        // Every token gets the same account id here, unlike the SDK.
        return new FullAccount("dbid:local", new Name(System.getProperty("dropbox.user", "Local User")));
    }
}
