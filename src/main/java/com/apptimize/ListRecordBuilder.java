/*
 * Collects the components for a ListRecord with a fluent builder, whose self type B lets setItems
 * return the concrete subclass; toEvent passes the builder itself to ListRecord's constructor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of {@link ListRecord}. The tracked components record.
 */
abstract class ListRecordBuilder<B extends ListRecordBuilder<B>> extends EventBuilder<B, ListRecord> {
    List<Component> items = new ArrayList<Component>();

    protected ListRecordBuilder(EventType type) {
        super(type);
    }

    public B setItems(List<Component> items) {
        // Copies the list, so later changes to the caller's list do not reach the record.
        this.items = new ArrayList<Component>(items);
        return self();
    }

    @Override
    public ListRecord toEvent() {
        return new ListRecord(this);
    }
}
