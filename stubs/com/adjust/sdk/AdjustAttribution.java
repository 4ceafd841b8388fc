/** Stand-in for the Adjust SDK (outside service, not available here): attribution of this install. */
package com.adjust.sdk;

/**
 * Only four fields are kept here; Adjust's attribution also carries the tracker name, ad group and
 * click label.
 */
public final class AdjustAttribution {
    private final String network;
    private final String campaign;
    private final String creative;
    private final String adid;

    AdjustAttribution(String network, String campaign, String creative, String adid) {
        this.network = network;
        this.campaign = campaign;
        this.creative = creative;
        this.adid = adid;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getCreative() {
        return creative;
    }

    public String getAdid() {
        return adid;
    }

    @Override
    public String toString() {
        return "{network:" + network + ", campaign:" + campaign + ", creative:" + creative + ", adid:" + adid + "}";
    }
}
