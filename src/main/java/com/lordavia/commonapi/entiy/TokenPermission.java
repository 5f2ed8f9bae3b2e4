/*
 * Builds a space-separated permission string from chosen Permission values. build() starts with an
 * empty list, add() appends a value and returns this for chaining, and getPermissionString joins
 * the list.
 */
package com.lordavia.commonapi.entiy;

import java.util.ArrayList;
import java.util.List;

/**
 * Token权限
 */
public class TokenPermission {
    private static final long serialVersionUID = 1L;

    public enum Permission {
        READ, LIST, WRITE,MODIFY, FULL_CONTROL
    }

    private List<Permission> permissionList = new ArrayList<>();

    public String getPermissionString() {
        // An empty list yields READ alone. Otherwise every entry, duplicates included, is followed
        // by a space. Example: build().add(LIST).add(WRITE) gives "LIST WRITE " with a trailing
        // space.
        if(permissionList.size() == 0) return Permission.READ.toString();
        StringBuilder builder = new StringBuilder();
        for (Permission permission : permissionList) {
            builder.append(permission);
            builder.append(" ");
        }
        return builder.toString();
    }

    public static TokenPermission build(){
        return new TokenPermission();
    }

    private TokenPermission(){}

    public TokenPermission add(Permission permission){
        permissionList.add(permission);
        return this;
    }
}
