package de.valbenix.radioapp.model.dao.gson;

/**
 * Data class of a GenericCachableDAO whose response carries the hash the cache is checked with.
 */
public interface CachableResponse {

    String getHash();
}
