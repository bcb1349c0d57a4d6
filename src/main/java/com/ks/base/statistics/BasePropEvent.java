/*
 * Mutable event record whose pageName, status and type setters return this, so they can be
 * chained. eventId has no setter and is assigned directly.
 */
package com.ks.base.statistics;

import com.syridor.common.NotProguard;

@NotProguard
public class BasePropEvent {
    public String eventId;
    public String pageName;
    public String type;
    public String status;

    public BasePropEvent pageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public BasePropEvent status(String status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        // Labels the text "PropEvent" rather than the class name. Null fields print as 'null'.
        return "PropEvent{" +
                "eventId='" + eventId + '\'' +
                ", pageName='" + pageName + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    public BasePropEvent type(String type) {
        this.type = type;
        return this;
    }
}
