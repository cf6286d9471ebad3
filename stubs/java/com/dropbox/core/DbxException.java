// Stand-in for the Dropbox Core SDK (DbxException): keeps the remote files in a local folder; see README.
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
