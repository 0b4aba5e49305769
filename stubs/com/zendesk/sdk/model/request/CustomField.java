// Stand-in for the Zendesk support SDK's CustomField (not served): a value for one of the support
// desk's request fields, named by its numeric id.
package com.zendesk.sdk.model.request;

public final class CustomField {

    private final Long id;

    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
