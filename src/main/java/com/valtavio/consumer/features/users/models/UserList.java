/*
 * A named subclass of ArrayList<UserNewKeys> that adds no members of its own.
 */
package com.valtavio.consumer.features.users.models;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class UserList extends ArrayList<UserNewKeys>
{
}
