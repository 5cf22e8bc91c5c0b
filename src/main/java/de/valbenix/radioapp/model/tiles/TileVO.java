/*
 * Describes one tile: its identity, display text and images, layout flags, tracking data and a
 * typed IContentVO payload. Identity rests on id alone. equals compares ids ignoring case, and
 * hashCode folds case to match, so tiles with differing content still count as one in sets and
 * maps. copyValuesFrom updates an existing instance in place from another, leaving id, version,
 * breadCrumb, tileContent and isUsed untouched. TrackingTileVO bundles the click and view tracking
 * URLs.
 */
package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.ScaledImageVO;

public class TileVO {

    /**
     * Eindeutiger Bezeichner fuer das Tile.
     */
    private String id = "";

    private String uid = "";

    private String version = "";

    /**
     * link, tracking and trackingName start as null, unlike the string fields that default to
     * empty. toString prints them as null.
     */
    private String link;

    private TrackingTileVO tracking;

    /**
     * Eindeutiger Bezeichner für Tracking
     */
    private String trackingName;


    /**
     * Tile-Groesse/Layout
     */
    private int size = 0;
    /**
     * Flag, ob geloescht werden kann, oder nicht
     */
    private boolean isDeletable = false;
    /**
     * Flag ob verschoben werden kann, oder nicht.
     */
    private boolean isFixed = false;
    /**
     * Flag, das kennzeichnet, ob ein Tile das default ist, oder nicht
     */
    private boolean isDefault = false;

    /**
     * Mehrere Bilder fuer verschiedene Auflösungen
     */
    private ScaledImageVO images = null;

    /**
     * Überschrift des Tile.
     */
    private String headline = "";


    /**
     * Text des Tile
     */
    private String text = "";

    /**
     * Klassenname, der das Tile beschreibt
     */
    private String className = "";
    private String classContent = "";

    private String breadCrumb = "";

    /**
     * Content des Tile
     */
    private IContentVO tileContent = null;

    /**
     * Neither copied by copyValuesFrom nor part of equals, so this flag stays local to this
     * instance.
     */
    private boolean isUsed = false;


    public TileVO() {
    }


    public String getId() {
        return id;
    }


    /**
     * Changing the id changes equals and hashCode. A tile already held in a HashSet or used as a
     * HashMap key would then be looked up in the wrong bucket.
     */
    public void setId(String tileId) {
        id = tileId;
    }


    public String getUid() {
        return uid;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }


    public int getSize() {
        return size;
    }


    public void setSize(int size) {
        this.size = size;
    }


    public boolean isDeletable() {
        return isDeletable;
    }


    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }


    public boolean isFixed() {
        return isFixed;
    }


    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }


    public boolean isDefault() {
        return isDefault;
    }


    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }


    /**
     * May return null, because images starts as null and copyValuesFrom can copy a null from
     * another tile.
     */
    public ScaledImageVO getImages() {
        return images;
    }


    public void setImages(ScaledImageVO images) {
        this.images = images;
    }


    public String getHeadline() {
        return headline;
    }


    public void setHeadline(String headline) {
        this.headline = headline;
    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }


    public String getClassName() {
        return className;
    }


    public void setClassName(String className) {
        this.className = className;
    }


    public String getClassContent() {
        return classContent;
    }


    public void setClassContent(String classContent) {
        this.classContent = classContent;
    }


    public boolean isUsed() {
        return isUsed;
    }


    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }


    /**
     * Null until set. The concrete type, such as TrafficContentVO or ParkingContentVO, has to be
     * checked before casting.
     */
    public IContentVO getTileContent() {
        return tileContent;
    }


    public void setTileContent(IContentVO tileContent) {
        this.tileContent = tileContent;
    }


    public String getVersion() {
        return version;
    }


    public void setVersion(String version) {
        this.version = version;
    }


    public String getBreadCrumb() {
        return breadCrumb;
    }


    public void setBreadCrumb(String breadCrumb) {
        this.breadCrumb = breadCrumb;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public TrackingTileVO getTracking() {
        return tracking;
    }

    public void setTracking(TrackingTileVO tracking) {
        this.tracking = tracking;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

    /**
     * Kopiert die "änderbaren" Werte des übermittelten Tiles
     */
    public void copyValuesFrom(TileVO tile) {
        // Assigns references rather than copies, so afterwards both tiles share the same
        // ScaledImageVO and TrackingTileVO objects. Mutating one tile's images or tracking shows
        // in the other. A null tile argument throws NullPointerException.
        this.setUid(tile.getUid());
        this.setClassContent(tile.getClassContent());
        this.setClassName(tile.getClassName());
        this.setDefault(tile.isDefault());
        this.setDeletable(tile.isDeletable());
        this.setFixed(tile.isFixed());
        this.setHeadline(tile.getHeadline());
        this.setImages(tile.getImages());
        this.setSize(tile.getSize());
        this.setText(tile.getText());
        this.setLink(tile.getLink());
        this.setTracking(tile.getTracking());
        this.setTrackingName(tile.getTrackingName());
    }


    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // Accepts subclasses too and compares only id, ignoring case. Ids "Sport" and "sport" are
        // equal even if every other field differs.
        if (other instanceof TileVO) {
            return id.equalsIgnoreCase(((TileVO) other).getId());
        }

        return false;
    }


    @Override
    public int hashCode() {
        // Folds case the same way equalsIgnoreCase does, so equal ids hash alike.
        if (id == null) {
            return 0;
        }
        // Polynomial string hash over the folded characters. For id "Ab", 'A' folds to 'a' (97)
        // and 'b' stays 98, giving 31*97+98 = 3105, the same as for "aB".
        int hash = 0;
        for (int i = 0; i < id.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return hash;
    }


    @Override
    public String toString() {
        // Lists every field except uid.
        return "TileVO{" +
                "id='" + id + '\'' +
                ", version='" + version + '\'' +
                ", size=" + size +
                ", isDeletable=" + isDeletable +
                ", isFixed=" + isFixed +
                ", isDefault=" + isDefault +
                ", images=" + images +
                ", headline='" + headline + '\'' +
                ", text='" + text + '\'' +
                ", className='" + className + '\'' +
                ", classContent='" + classContent + '\'' +
                ", breadCrumb='" + breadCrumb + '\'' +
                ", tileContent=" + tileContent +
                ", link='" + link + '\'' +
                ", tracking=" + tracking +
                ", trackingName=" + trackingName +
                ", isUsed=" + isUsed +
                '}';
    }

    /**
     * Value pair of click and view tracking URLs. The no-argument constructor leaves both null,
     * and the two-argument one stores them as given.
     */
    public static class TrackingTileVO {

        private String clickTrackingUrl;
        private String viewTrackingUrl;


        public TrackingTileVO() {
        }


        public TrackingTileVO(String clickTrackingUrl, String viewTrackingUrl) {
            this.clickTrackingUrl = clickTrackingUrl;
            this.viewTrackingUrl = viewTrackingUrl;
        }


        public String getClickTrackingUrl() {
            return clickTrackingUrl;
        }


        public void setClickTrackingUrl(String clickTrackingUrl) {
            this.clickTrackingUrl = clickTrackingUrl;
        }


        public String getViewTrackingUrl() {
            return viewTrackingUrl;
        }


        public void setViewTrackingUrl(String viewTrackingUrl) {
            this.viewTrackingUrl = viewTrackingUrl;
        }
    }

}
