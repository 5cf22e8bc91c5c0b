/*
 * Target factory with no members of its own; all behavior comes from BaseFfhDerivedTargetFactory.
 */
package de.valbenix.radioapp;

public class TargetFactory   extends BaseFfhDerivedTargetFactory implements ITargetFactory {

}
