/*
 * Downloads VAST XML through an RMSClient and turns it into a VAST object, returning null whenever
 * the document is absent, empty or incomplete. parseVastDocument reads the first AdTitle,
 * Impression, Duration and MediaFile, maps Tracking elements to playback events, and takes banner
 * data from the first Companion under CompanionAds. Required fields are then checked by
 * testNotEmpty and testNotNull, which throw IOException; the outer catch turns that, or any
 * parsing exception, into null. Callers therefore get either null or an object whose checked
 * fields passed, though banner fields are only checked when a Companion exists.
 */
package de.ralnelin.rms;

import android.util.Log;

import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastUtil {
    public static final String TAG = "VastUtil";

    public static final String ATTRIBUTE_NAME_EVENT = "event";
    public static final String ATTRIBUTE_VALUE_CREATIVE_VIEW = "creativeView";
    public static final String TRACKING_EVENTS = "TrackingEvents";

    private static final String AD_TITILE = "AdTitle";
    private static final String COMPANION_CLICK_THROUGH = "CompanionClickThrough";
    private static final String STATIC_RESOURCE = "StaticResource";
    private static final String TRACKING = "Tracking";
    private static final String IMPRESSION = "Impression";
    private static final String DURATION = "Duration";
    private static final String MEDIA_FILE = "MediaFile";

    /**
     * Fetches the XML through an XMLParser built on the given client, then parses it; RMSLoader
     * calls this from its background task.
     */
    public static VAST readVastFromUrl(RMSClient aClient, String aUrl) {
        XMLParser parser = new XMLParser(aClient);
        String xml = parser.getXmlFromUrl(aUrl);
        Log.d("XMLParser", "XML: " + xml);

        Document doc = parser.getDomElement(xml);
        return parseVastDocument(doc);
    }

    public static VAST parseVastDocument(Document doc) {
        // Three early exits: no document, a document with no child nodes, or a first child with no
        // children, such as a bare <VAST/> meaning no ad is on offer.
        if (doc == null) {
            Log.e("XMLParser", "DOM == NULL");
            return null;
        } else if (doc == null || doc.getChildNodes() == null || doc.getChildNodes().getLength() == 0) {
            Log.e("XMLParser", "DOM EMPTY");
            return null;
        } else if (doc.getChildNodes().item(0).getChildNodes().getLength() == 0) {
            //No Ad to display
            Log.w("XMLParser", "EMPTY DOCUMENT - NO ADD TO DISPLAY");
            return null;
        }
        Log.w("XMLParser", "DOM FILLED - LOADING VAST DATA");

        VAST vast = new VAST();

        try {
            // Takes the first AdTitle anywhere in the document and reads its first child's text.
            // An empty element has no child, so item(0) is null and the resulting exception ends
            // the parse with null.
            NodeList list = doc.getElementsByTagName(AD_TITILE);
            if (list.getLength() > 0) {
                String adTitle = list.item(0).getChildNodes().item(0).getNodeValue();

                Log.d("ADTITLE", adTitle);
                vast.setAdTitle(trim(adTitle));
            }

            NodeList impression = doc.getElementsByTagName(IMPRESSION);

            // Only the first Impression is used; any further ones are ignored.
            if (impression.getLength() > 0) {
                vast.setImpressionUrl(trim(impression.item(0).getChildNodes().item(0).getNodeValue()));
                Log.d("RMS", "IMPRESSION");
            }

            NodeList duration = doc.getElementsByTagName(DURATION);

            if (duration.getLength() > 0) {
                // Expects HH:MM:SS or HH:MM:SS.mmm and ignores hours, so 00:01:30 gives 1 min and
                // 30 s. Fractional seconds are dropped. Fewer than three parts fail the whole parse.
                String[] arr = duration.item(0).getChildNodes().item(0).getNodeValue().split(":");
                int min = Integer.parseInt(arr[1]);
                // The backslash makes the split literal, since split takes a regex; e.g.
                // "00:00:15.500" gives "15" and so 15 seconds.
                int second = Integer.parseInt(arr[2].split("\\.")[0]);
                vast.setDurationMins(min);
                vast.setDurationSecs(second);
                Log.d("RMS", "DURATION");
            }

            NodeList mediaFile = doc.getElementsByTagName(MEDIA_FILE);

            // Only the first MediaFile's text URL is kept; its attributes are ignored.
            if (mediaFile.getLength() > 0) {
                vast.setMediaFileUrl(trim(mediaFile.item(0).getChildNodes().item(0).getNodeValue()));
                Log.d("RMS", "MEDIA_FILE");
            }


            // An exception while reading tracking is only logged here, keeping whatever events
            // were already set, and the parse goes on to the companion section.
            try {

                // Tracking elements anywhere in the document are matched by their event attribute
                // to start, first quartile, midpoint, third quartile and complete; the first match
                // for each event is used. Missing events stay null, and the checks below then
                // reject the parse.
                NodeList tracking = doc.getElementsByTagName(TRACKING);

                if (tracking.getLength() > 0) {

                    for (int i = 0; i < tracking.getLength(); i++) {
                        Node trackingNode = tracking.item(i);
                        Node eventAttr = trackingNode.getAttributes() == null ? null
                                : trackingNode.getAttributes().getNamedItem(ATTRIBUTE_NAME_EVENT);
                        if (eventAttr == null) {
                            continue;
                        }
                        String event = eventAttr.getNodeValue();
                        // getTextContent joins all text below the element, so surrounding
                        // whitespace and line breaks are trimmed off.
                        String url = trim(trackingNode.getTextContent());
                        // Companion Tracking elements such as creativeView also appear in this
                        // list but match none of these events, so they are skipped.
                        if ("start".equals(event) && vast.getTrackingStart() == null) {
                            vast.setTrackingStart(url);
                        } else if ("firstQuartile".equals(event) && vast.getTrackingFirstQuartile() == null) {
                            vast.setTrackingFirstQuartile(url);
                        } else if ("midpoint".equals(event) && vast.getTrackingMidpoint() == null) {
                            vast.setTrackingMidpoint(url);
                        } else if ("thirdQuartile".equals(event) && vast.getTrackingThirdQuartile() == null) {
                            vast.setTrackingThirdQuartile(url);
                        } else if ("complete".equals(event) && vast.getTrackingComplete() == null) {
                            vast.setTrackingComplete(url);
                        }
                    }

                    Log.d("RMS", "TRACKING");
                }
            } catch (Exception e) {
                Log.e("RMS", "No tracking resource");
            }

            // Selects Companion elements under CompanionAds anywhere in the document; only the
            // first one is used below.
            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression xPathExpression = xPath.compile("//CompanionAds/Companion");
            NodeList companionList = (NodeList) xPathExpression.evaluate(doc, XPathConstants.NODESET);

            if (companionList != null && companionList.getLength() > 0) {
                Node companionNodeContainer = companionList.item(0);

                if (companionNodeContainer != null) {
                    Node heightAttr = companionNodeContainer.getAttributes().getNamedItem("height");
                    Node widthAttr = companionNodeContainer.getAttributes().getNamedItem("width");
                    if (heightAttr != null) {
                        // A non-numeric value is only logged here; the testNotNull checks below
                        // decide whether the ad is still accepted.
                        try {
                            vast.setCompanionAdHeight(Integer.parseInt(heightAttr.getNodeValue()));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Cannot parse height");
                        }
                    }
                    if (widthAttr != null) {
                        try {
                            vast.setCompanionAdWidth(Integer.parseInt(widthAttr.getNodeValue()));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Cannot parse height");
                        }
                    }

                    // Only direct children of the Companion are read, and a later matching child
                    // overwrites an earlier one, unlike the first-match rule for playback
                    // tracking.
                    for (int j = 0; j < companionNodeContainer.getChildNodes().getLength(); j++) {
                        Node nodeInContainer = companionNodeContainer.getChildNodes().item(j);

                        if (COMPANION_CLICK_THROUGH.equals(nodeInContainer.getNodeName())) {
                            String nodeContent = nodeInContainer.getTextContent();
                            vast.setBannerClickUrl(trim(nodeContent));
                        }

                        if (STATIC_RESOURCE.equals(nodeInContainer.getNodeName())) {
                            String nodeContent = nodeInContainer.getTextContent();
                            vast.setBannerResUrl(trim(nodeContent));
                        }

                        if (TRACKING_EVENTS.equals(nodeInContainer.getNodeName())) {
                            NodeList allTrackingEventUrls = nodeInContainer.getChildNodes();

                            if (allTrackingEventUrls != null) {
                                for (int k = 0; k < allTrackingEventUrls.getLength(); k++) {
                                    Node trackingNode = allTrackingEventUrls.item(k);

                                    // hasAttributes is checked first so getAttributes is only used
                                    // on elements that have some.
                                    if (TRACKING.equals(trackingNode.getNodeName()) && trackingNode.hasAttributes()) {
                                        Node trackingEventAttribute = trackingNode.getAttributes().getNamedItem(ATTRIBUTE_NAME_EVENT);

                                        // only the creativeView event is used as banner tracking url
                                        if (trackingEventAttribute != null
                                                && ATTRIBUTE_VALUE_CREATIVE_VIEW.equals(trackingEventAttribute.getTextContent())) {
                                            String nodeContent = trackingNode.getTextContent();
                                            vast.setBannerTrackingUrl(trim(nodeContent));
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // These banner checks run only when a Companion was found; without one the ad can
                // still be accepted with no banner data.
                testNotEmpty("vast.getBannerTrackingUrl()", vast.getBannerTrackingUrl());
                testNotEmpty("vast.getBannerResUrl()", vast.getBannerResUrl());
                testNotNull("vast.getCompanionAdHeight()", vast.getCompanionAdHeight());
                testNotNull("vast.getGetCompanionAdWidth()", vast.getCompanionAdWidth());
            } else {
                Log.e(TAG, "Companion Ad not found");
            }


            // Core fields needed for audio playback and its tracking are required on every path.
            testNotEmpty("vast.getAdTitle()", vast.getAdTitle());
            testNotEmpty("vast.getImpressionUrl()", vast.getImpressionUrl());
            testNotNull("vast.getDurationMins()", vast.getDurationMins());
            testNotNull("vast.getDurationSecs()", vast.getDurationSecs());
            // A duration of "00:00:00" passes the null checks but is still rejected here.
            if (vast.getDurationMins() == 0 && vast.getDurationSecs() == 0) {
                throw new IOException("Parse error: Duration is zero");
            }
            testNotEmpty("vast.getTrackingStart()", vast.getTrackingStart());
            testNotEmpty("vast.getTrackingFirstQuartile()", vast.getTrackingFirstQuartile());
            testNotEmpty("vast.getTrackingMidpoint()", vast.getTrackingMidpoint());
            testNotEmpty("vast.getTrackingThirdQuartile()", vast.getTrackingThirdQuartile());
            testNotEmpty("vast.getTrackingComplete()", vast.getTrackingComplete());
            testNotEmpty("vast.getMediaFileUrl()", vast.getMediaFileUrl());

            // Reached only when every check above has passed.
            return vast;
        } catch (Exception e) {
            // Catches the IOExceptions from the checks as well as any parsing or XPath failure, so
            // callers see null rather than an exception.
            Log.e("RMSLoader", "VAST XML READ ERROR", e);
            return null;
        }
    }

    /**
     * Rejects null and "" only; values set through trim have already had surrounding spaces
     * removed, so "  " would arrive as "" and fail.
     */
    private static void testNotEmpty(String field, String value) throws IOException {
        if (value == null || "".equals(value)) {
            throw new IOException("Empty-Value-Error in field " + field);
        }
        Log.i(TAG, field + "=" + value);
    }

    /**
     * Integer rather than int, so an unset value reaches this check as null instead of failing on
     * unboxing.
     */
    private static void testNotNull(String field, Integer value) throws IOException {
        if (value == null) {
            throw new IOException("Null-Error in field " + field);
        }
        Log.i(TAG, field + "=" + value);
    }

    /**
     * Passes null through unchanged so missing text stays null and fails the later checks instead
     * of throwing here.
     */
    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
