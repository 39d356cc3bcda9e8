// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

/**
 * The personalised-ads notice of a dislike panel.
 */
public class PersonalizationPrompt {
}
