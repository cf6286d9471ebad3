// Stand-in for the Dropbox Core SDK (Name): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.users;

public class Name {

    private final String displayName;

    Name(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
