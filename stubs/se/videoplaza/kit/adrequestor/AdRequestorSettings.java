/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.adrequestor;

/**
 * Settings of an {@link AdRequestor}.
 */
public class AdRequestorSettings {

    private String persistentId;

    public void setPersistentId(String persistentId) {
        this.persistentId = persistentId;
    }
}
