// Stand-in for the Dropbox Core SDK (DbxClientV2): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DbxClientV2 {

    private static final Set<String> revokedTokens = Collections.synchronizedSet(new HashSet<String>());

    private final String accessToken;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        this.accessToken = accessToken;
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(this);
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(this);
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests(this);
    }

    // The "remote" root: the folder named by -Ddropbox.folder; fails once the token is revoked.
    public File folder() throws DbxException {
        // The SDK throws InvalidAccessTokenException here; this stub throws a plain DbxException.
        if (revokedTokens.contains(accessToken)) {
            throw new DbxException("invalid_access_token");
        }
        File folder = new File(System.getProperty("dropbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath()));
        folder.mkdirs();
        return folder;
    }

    public void revoke() throws DbxException {
        folder();
        revokedTokens.add(accessToken);
    }
}
