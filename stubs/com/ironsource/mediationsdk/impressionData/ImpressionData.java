/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): the
 * impression-level revenue data of one shown ad.
 */
package com.ironsource.mediationsdk.impressionData;

public final class ImpressionData {

    private final String adUnit;
    private final String instanceName;
    private final String adNetwork;
    private final String placement;
    private final Double revenue;

    public ImpressionData(String adUnit, String instanceName, String adNetwork, String placement, Double revenue) {
        this.adUnit = adUnit;
        this.instanceName = instanceName;
        this.adNetwork = adNetwork;
        this.placement = placement;
        this.revenue = revenue;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getPlacement() {
        return placement;
    }

    /** Revenue of this impression in USD; null when unknown. */
    public Double getRevenue() {
        return revenue;
    }
}
