/*
 * Static helpers for user roles and the web host prefix. Roles become a set of id strings, a user
 * is checked for one role id, and a subdomain prefix is built from the Environment singleton.
 */
package com.valtavio.consumer.utilities;

import com.valtavio.consumer.features.users.models.Role;
import com.valtavio.consumer.features.users.models.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PfUtils {

  /**
   * Null roles give an empty set, and duplicate ids collapse into one entry.
   */
  public static Set<String> convertRolesToStringSet(List<Role> roles) {
    Set<String> rolesStringSet = new HashSet<>();
    if (roles != null) {
      for (Role role : roles) {
        rolesStringSet.add(String.valueOf(role.getId()));
      }
    }
    return rolesStringSet;
  }


  public static boolean currentUserIsFinancial(User user) {
    for (Role role : user.getRoles()) {
      // role id 2 is the financial role
      if (role.getId() == 2) {
        return true;
      }
    }
    return false;
  }


  /**
   * Production yields an empty string; any other environment yields its name, plus a trailing
   * period when asked, ready to go in front of a host name.
   */
  public static String getWebSubdomain(boolean includePeriodAfter) {
    StringBuilder webSubdomainStringBuilder = new StringBuilder();
    if (!Environment.getInstance().isProduction()) {
      webSubdomainStringBuilder.append(Environment.getInstance().getEnvironment());
      if (includePeriodAfter) {
        webSubdomainStringBuilder.append(".");
      }
    }
    return webSubdomainStringBuilder.toString();
  }
}
