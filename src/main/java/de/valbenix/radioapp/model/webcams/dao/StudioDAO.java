/*
 * Turns a downloaded studio JSON object into a StudioVO, using a download URL chosen once for
 * tablet or phone. loadFromJSON reads four optional top-level sections (onair, social, song and
 * webcams) and sets only the fields whose keys are present, so absent keys leave the StudioVO
 * defaults. The moderator image is handed to a ScaledImageDAO bound to the webcams image folder,
 * and social data to SocialMediaVODeserializer. A key that is present but holds the wrong JSON
 * type throws JSONException and aborts the whole parse.
 */
package de.valbenix.radioapp.model.webcams.dao;

import android.content.Context;
import android.net.Uri;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;
import de.valbenix.radioapp.model.webcams.SongVO;
import de.valbenix.radioapp.model.webcams.StudioVO;
import de.valbenix.radioapp.model.webcams.WebcamVO;

import org.json.JSONException;
import org.json.JSONObject;

public class StudioDAO extends DownloadableDAO<StudioVO> {
    private final String ONAIR = "onair";
    private final String MODERATORNAME = "moderatorname";
    private final String MODERATORIMAGE = "moderatorimage";
    private final String SENDUNG = "sendung";
    private final String WEBCAM_NIGHT_MODE = "webcamNightMode";
    private final String WEBCAM_HIDE = "webcamHide";
    private final String SONG = "song";
    private final String TITLE = "title";
    private final String ARTIST = "artist";
    private final String COVER = "cover";
    private final String WEBCAMS = "webcams";
    private final String TOP_POS = "topPos";
    private final String HUGE_URL = "hugeUrl";
    private final String PREV_URL = "prevUrl";
    private final String CAM = "cam";
    private final String IMAGE_FOLDER = "webcams";


    private int primaryIndex;
    /**
     * Resolved once in the constructor from string resources and returned unchanged by
     * getDownloadUrl.
     */
    private String downloadURL;

    public StudioDAO(Context context, boolean isTablet, int primaryIndex) {
        super(context, isTablet);
        this.primaryIndex = primaryIndex;
        // Tablets and phones fetch from different configured URLs, and the choice is fixed for
        // this instance's lifetime.
        if (isTablet) {
            downloadURL = context.getResources().getString(R.string.WEBCAMS_TABLET_URL);
        } else {
            downloadURL = context.getResources().getString(R.string.WEBCAMS_PHONE_URL);
        }
    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }

    /**
     * Builds a new StudioVO on each call and never returns null. No parse state is kept between
     * calls, so one instance can parse repeated downloads.
     */
    @Override
    public StudioVO loadFromJSON(JSONObject jobj) throws JSONException {
        StudioVO studio = new StudioVO();
        if (jobj.has(ONAIR)) {
            // getJSONObject throws if onair holds a non-object value, so a malformed onair block
            // fails the entire load instead of being skipped.
            JSONObject tempobj = jobj.getJSONObject(ONAIR);
            if (tempobj.has(MODERATORNAME)) {
                studio.setModeratorName(tempobj.getString(MODERATORNAME));
            }

            if (tempobj.has(MODERATORIMAGE)) {
                //Scaled
                JSONObject modImg = tempobj.getJSONObject(MODERATORIMAGE);
                // A fresh ScaledImageDAO is created for each parse and pointed at the webcams
                // folder. A null result leaves the moderator image unset.
                ScaledImageDAO scaledDAO = new ScaledImageDAO(getContext(), IMAGE_FOLDER);
                ScaledImageVO scaledImg = scaledDAO.loadFromJSON(modImg);
                if (scaledImg != null) {
                    studio.setModeratorImage(scaledImg);
                }
            }

            if (tempobj.has(SENDUNG)) {
                studio.setSendung(tempobj.getString(SENDUNG));
            }

            // getBoolean accepts a JSON boolean or the strings true or false, ignoring case. Any
            // other value throws.
            if (tempobj.has(WEBCAM_NIGHT_MODE)) {
                studio.setWebcamNightMode(tempobj.getBoolean(WEBCAM_NIGHT_MODE));
            }

            if (tempobj.has(WEBCAM_HIDE)) {
                studio.setWebcamHide(tempobj.getBoolean(WEBCAM_HIDE));
            }

        }

        if (jobj.has("social")) {
            // Unlike the other sections, optJSONObject does not throw when social holds a
            // non-object. It passes null to the deserializer instead.
            studio.setSocial(SocialMediaVODeserializer.loadFromJson(jobj.optJSONObject("social")));
        }

        if (jobj.has(SONG)) {
            // A SongVO is attached whenever the song key exists, even if it carries none of title,
            // artist or cover.
            SongVO song = new SongVO();
            JSONObject tempobj = jobj.getJSONObject(SONG);

            if (tempobj.has(TITLE)) {
                song.setTitle(tempobj.getString(TITLE));
            }

            if (tempobj.has(ARTIST)) {
                song.setArtist(tempobj.getString(ARTIST));
            }

            if (tempobj.has(COVER)) {
                song.setCover(tempobj.getString(COVER));
            }
            studio.setSong(song);
        }

        if (jobj.has(WEBCAMS)) {
            JSONObject tempObj = jobj.getJSONObject(WEBCAMS);
            if (this.primaryIndex < tempObj.length()) {
                // primary index is read but not used yet
                int des = primaryIndex;
            }
            // cameras are numbered cam1..camN
            for (int i = 1; i <= tempObj.length(); i++) {
                // N is the number of keys in the webcams object, so numbering must start at 1 with
                // no gaps. With keys cam1, cam2 and cam4 the loop checks cam1 to cam3, skips the
                // missing cam3, and never reads cam4.
                if (tempObj.has(CAM + i)) {
                    WebcamVO cam = new WebcamVO();
                    JSONObject tempCamObj = tempObj.getJSONObject(CAM + i);
                    if (tempCamObj.has(TITLE)) {
                        cam.setTitle(tempCamObj.getString(TITLE));

                    }

                    if (tempCamObj.has(TOP_POS)) {
                        cam.setTopPos(tempCamObj.getString(TOP_POS));
                    }

                    if (tempCamObj.has(HUGE_URL)) {
                        // Both image URLs are stored as parsed Uri objects. Uri.parse does not
                        // validate, so a malformed string still yields a Uri.
                        cam.setHugeImageName(Uri.parse(tempCamObj.getString(HUGE_URL)));
                    }
                    if (tempCamObj.has(PREV_URL)) {
                        cam.setPrevImageName(Uri.parse(tempCamObj.getString(PREV_URL)));
                    }
                    // Cameras are added in ascending number order, cam1 first.
                    studio.addWebcam(cam);
                }
            }
        }

        return studio;
    }
}
