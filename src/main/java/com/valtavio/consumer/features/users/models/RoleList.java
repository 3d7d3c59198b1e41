/*
 * A named subclass of ArrayList<Role> that adds no members of its own.
 */
package com.valtavio.consumer.features.users.models;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class RoleList extends ArrayList<Role>
{
}
