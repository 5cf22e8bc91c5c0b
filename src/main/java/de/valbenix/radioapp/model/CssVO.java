package de.valbenix.radioapp.model;

/**
 * Style sheet for web views: the style block (already prefixed with the default font styles by
 * CssVODeserializer) and the hash it was delivered with. The no-argument form has no styles.
 */
public class CssVO {

    private String styles;
    private String hash;

    public CssVO() {
        this("", "");
    }

    public CssVO(String styles, String hash) {
        this.styles = styles;
        this.hash = hash;
    }

    public String getStyles() {
        return styles;
    }
}
