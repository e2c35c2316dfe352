/*
 * One entry that pairs an id with a user, matched by field name.
 */
package com.vellefen.plus.model.jsonModel;

import com.vellefen.plus.model.WPUser;

public class UserResponse {
    String id;
    WPUser user;
}
