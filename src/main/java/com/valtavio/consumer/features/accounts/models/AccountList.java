/*
 * Concrete, non-generic ArrayList of Account objects; it adds no behavior.
 */
package com.valtavio.consumer.features.accounts.models;

import java.util.ArrayList;

public class AccountList extends ArrayList<Account> {
}
