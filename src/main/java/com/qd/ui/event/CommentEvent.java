package com.qd.ui.event;

/**
 * Posted on the EventBus when a waybill has been commented.
 */
public class CommentEvent {

    /**
     * JhFinishBillFragment reloads its list on any such event, whatever the id.
     */
    public final int shipmentID;

    public CommentEvent(int shipmentID) {
        this.shipmentID = shipmentID;
    }

    public int getShipmentID() {
        return shipmentID;
    }
}
