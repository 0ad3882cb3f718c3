/*
 * Holds one shipment list row: id, details text and a Tagged Integer, all public.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class track_shipment_list_item {
    public Integer id;
    public String ShipmentDetails;
    public Integer Tagged;

    public Integer get_id(){
        return id;
    };

    public String get_Shipment_Details(){
        return ShipmentDetails;
    };
}
