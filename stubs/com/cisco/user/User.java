// Stand-in for the host's API: a user account, by id.
package com.cisco.user;

import java.io.Serializable;

public class User implements Serializable {
    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
