/*
 * Lets an object report its BondMobClass and its set of BondMobType values.
 */
package com.tordetro.bondcraft;

import java.util.Set;

public interface BondMobInfo {
    BondMobClass bondcraft$getMobClass();

    Set<BondMobType> bondcraft$getMobTypes();
}
