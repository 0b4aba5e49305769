/*
 * Names the broadcast action, the extra keys for the message code and the Location, and the codes
 * for historical changes and detected terminals; @Keep keeps these names through code shrinking.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.support.annotation.Keep;

@Keep
class TerminalDetectionMessages
{
	public static final String BROADCAST_ACTION = "com.jalteren.sdk.autotelligent.terminals.MESSAGE";

	public static final String EXTRA_MESSAGE = "_message";
	public static final String EXTRA_LOCATION = "_location";

	public static final int MSG_HISTORICAL_LOCATION_CHANGE = 100;
	public static final int MSG_TERMINAL_DETECTED = 101;
}
