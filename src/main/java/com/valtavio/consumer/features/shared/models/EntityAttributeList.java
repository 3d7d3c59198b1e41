/*
 * Names an ArrayList of EntityAttribute objects without adding behavior.
 */
package com.valtavio.consumer.features.shared.models;

import java.util.ArrayList;

public class EntityAttributeList extends ArrayList<EntityAttribute> {

  public EntityAttributeList() {
    super();
  }
}
