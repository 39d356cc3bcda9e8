// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * The reasons a user can give for disliking an ad.
 */
public interface DislikeInfo {

  List<FilterWord> getFilterWords();

  PersonalizationPrompt getPersonalizationPrompt();
}
