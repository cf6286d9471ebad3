// Stand-in for the Dropbox Core SDK (DbxRequestConfig): keeps the remote files in a local folder; see README.
package com.dropbox.core;

public class DbxRequestConfig {

    /**
     * The client identifier is dropped here, whereas the SDK keeps it for its requests.
     */
    public DbxRequestConfig(String clientIdentifier) {
    }
}
