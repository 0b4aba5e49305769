/*
 * A request that can be sent once and cancelled through the returned handle.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.ICancellable;

public interface RequestExecutor extends ICancellable
{

    ICancellable execute();

}
