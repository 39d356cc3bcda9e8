// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

  TTAdNative createAdNative(Context context);
}
