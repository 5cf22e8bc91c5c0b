/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of an answer: its type (e.g. "spot_standard", "inventory"), campaign and creatives.
 */
public class Ad {

    private String type;
    private String campaignId;
    private final List<LinearCreative> creatives = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public List<LinearCreative> getCreatives() {
        return creatives;
    }
}
