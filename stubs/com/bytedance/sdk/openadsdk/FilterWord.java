// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One dislike reason, possibly with second-level options.
 */
public class FilterWord {

  private final String name;
  private final List<FilterWord> options = new ArrayList<>();

  /**
   * The id is dropped here, unlike the Pangle SDK's FilterWord, which keeps it and returns it from
   * getId.
   */
  public FilterWord(String id, String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addOption(FilterWord option) {
    options.add(option);
  }

  public List<FilterWord> getOptions() {
    return options;
  }

  public boolean hasSecondOptions() {
    return !options.isEmpty();
  }
}
