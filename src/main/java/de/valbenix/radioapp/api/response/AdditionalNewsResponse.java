/*
 * Holds two arrays of news topics that arrive together, exposed through plain getters and setters;
 * both arrays stay null until set.
 */
package de.valbenix.radioapp.api.response;

import de.valbenix.radioapp.domain.model.NewsTopic;

public class AdditionalNewsResponse {

    private NewsTopic[] additionalNews1;

    private NewsTopic[] additionalNews2;

    public AdditionalNewsResponse() {
        //Default constructor
    }

    public NewsTopic[] getAdditionalNews1() {
        return additionalNews1;
    }

    public void setAdditionalNews1(NewsTopic[] additionalNews1) {
        this.additionalNews1 = additionalNews1;
    }

    public NewsTopic[] getAdditionalNews2() {
        return additionalNews2;
    }

    public void setAdditionalNews2(NewsTopic[] additionalNews2) {
        this.additionalNews2 = additionalNews2;
    }
}
