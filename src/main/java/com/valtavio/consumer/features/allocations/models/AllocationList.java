/*
 * Gives a list of Allocation objects its own named class and adds no members.
 */
package com.valtavio.consumer.features.allocations.models;

import java.util.ArrayList;

public class AllocationList extends ArrayList<Allocation> {

}
