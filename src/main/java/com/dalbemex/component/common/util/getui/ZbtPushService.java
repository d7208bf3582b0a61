/*
 * Extends the Getui SDK's PushService without adding or overriding anything, so all of its
 * behavior comes from the SDK class.
 */
package com.dalbemex.component.common.util.getui;

import com.igexin.sdk.PushService;

public class ZbtPushService extends PushService {
}
