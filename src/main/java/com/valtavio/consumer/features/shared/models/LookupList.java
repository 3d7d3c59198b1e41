/*
 * Keeps a list of Lookup entries plus a cached reference to the selected one. The copying
 * constructor and getSelectedLookup both scan for a selected entry, and when several are flagged
 * the last one wins. updateSelectedLookup rewrites every entry's flag, leaving selected only the
 * entries whose id matches the given lookup.
 */
package com.valtavio.consumer.features.shared.models;

import java.util.ArrayList;

/**
 * List of lookups that keeps track of the selected entry.
 */
public class LookupList extends ArrayList<Lookup> {

  /**
   * This cache is recomputed only while it is null. A flag changed directly on an entry after
   * caching is not reflected here.
   */
  public Lookup selectedLookup;

  public LookupList() {
    super();
  }

  /**
   * Constructor
   *
   * @param lookups list of lookups
   */
  public LookupList(ArrayList<Lookup> lookups) {
    // Entries are added as the same objects, and selectedLookup ends at the last flagged one.
    super();

    //noinspection ForLoopReplaceableByForEach
    for (int i = 0; i < lookups.size(); i++) {
      add(lookups.get(i));

      if (lookups.get(i).isSelected()) {
        selectedLookup = lookups.get(i);
      }
    }
  }

  public Lookup getSelectedLookup() {
    // Scans only when nothing is cached. With flags [false, true, true] it stores the entry at
    // index 2.
    if (selectedLookup == null) {
      for (int i = 0; i < size(); i++) {
        if (get(i).isSelected()) {
          selectedLookup = get(i);
        }
      }
    }

    return selectedLookup;
  }

  public void updateSelectedLookup(Lookup lookup) {
    // Cleared first, so a lookup whose id matches no entry leaves the cache null with every flag
    // false.
    selectedLookup = null;
    if (lookup != null) {
      for (int i = 0; i < size(); i++) {
        Lookup currentLookup = get(i);
        // Matches by id rather than by reference, so a fresh Lookup(7) selects the list's own
        // entry with id 7.
        if (currentLookup.getId() == lookup.getId()) {
          currentLookup.setSelected(true);
          selectedLookup = get(i);
        } else {
          currentLookup.setSelected(false);
        }
      }
    } else {
      for (int i = 0; i < size(); i++) {
        get(i).setSelected(false);
      }
    }
  }
}
