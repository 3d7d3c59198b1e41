/*
 * Concrete list type that lets Jackson deserialize a JSON array of LinkedCard.
 */
package com.valtavio.consumer.features.linkedcards.models;

import java.util.ArrayList;

public class LinkedCardList extends ArrayList<LinkedCard>{

}
