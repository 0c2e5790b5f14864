/*
 * Callback for objects that adjust themselves given a new dimension key string.
 */
package com.tordetro.bondcraft;

public interface BondDimensionFixable {
    void bondcraft$fixDimensions(String newDimensionKey);
}
