// Stand-in for the Zendesk support SDK's Identity (not served): who the support requests are from.
package com.zendesk.sdk.model.access;

public interface Identity {
}
