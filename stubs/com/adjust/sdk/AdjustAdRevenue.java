/** Stand-in for the Adjust SDK (outside service, not available here): ad revenue to track (getters let tests read tracked revenue). */
package com.adjust.sdk;

/**
 * Unlike Adjust's class, this stub has no ad impressions count and no callback or partner
 * parameters.
 */
public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;
    private String adRevenueNetwork;
    private String adRevenueUnit;
    private String adRevenuePlacement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        this.adRevenueUnit = adRevenueUnit;
    }

    public void setAdRevenuePlacement(String adRevenuePlacement) {
        this.adRevenuePlacement = adRevenuePlacement;
    }

    public String getSource() {
        return source;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAdRevenueNetwork() {
        return adRevenueNetwork;
    }

    public String getAdRevenueUnit() {
        return adRevenueUnit;
    }

    public String getAdRevenuePlacement() {
        return adRevenuePlacement;
    }

    @Override
    public String toString() {
        return "{source:" + source + ", revenue:" + revenue + ", currency:" + currency + ", network:" + adRevenueNetwork
                + ", unit:" + adRevenueUnit + ", placement:" + adRevenuePlacement + "}";
    }
}
