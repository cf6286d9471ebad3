// Stand-in for the Dropbox Core SDK (FullAccount): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.users;

public class FullAccount {

    private final String accountId;
    private final Name name;

    FullAccount(String accountId, Name name) {
        this.accountId = accountId;
        this.name = name;
    }

    public String getAccountId() {
        return accountId;
    }

    public Name getName() {
        return name;
    }
}
