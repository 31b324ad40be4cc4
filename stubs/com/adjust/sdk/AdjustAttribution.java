/*
 * Stand-in for the Adjust SDK's install attribution (com.adjust.sdk, not served by any registry
 * here): the fields the adjust module reads.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
}
