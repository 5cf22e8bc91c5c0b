package de.valbenix.radioapp.model.tiles;

/**
 * Abstraktion der Tile-Daten
 */
public interface IContentVO {

}
