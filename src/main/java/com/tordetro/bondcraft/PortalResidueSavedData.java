/*
 * Keeps the list of residue centers in saved data and answers nearness queries against it. The
 * list is saved as an NBT list of compounds with three int keys each, and load reads that layout
 * back. addCenter both appends and marks the data changed. Both queries scan the whole list.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;

public class PortalResidueSavedData extends class_18 {
    private static final String DATA_NAME = "bondcraft_portal_residue";
    private static final String RESIDUES_KEY = "Residues";
    private static final String CENTER_X_KEY = "CenterX";
    private static final String CENTER_Y_KEY = "CenterY";
    private static final String CENTER_Z_KEY = "CenterZ";

    /**
     * Kept in insertion order and may hold duplicates; saving and loading keep that order.
     */
    private final List<class_2338> centers = new ArrayList<>();

    public static PortalResidueSavedData get(class_3218 level) {
        // Always stored in the overworld's data storage
        return level.method_8503().method_30002().method_17983().method_17924(
                PortalResidueSavedData::load,
                PortalResidueSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Entries missing any of the three keys are skipped without error.
     */
    public static PortalResidueSavedData load(class_2487 tag) {
        PortalResidueSavedData data = new PortalResidueSavedData();
        // 10 = compound tag type
        class_2499 residues = tag.method_10554(RESIDUES_KEY, 10);
        for (int i = 0; i < residues.size(); i++) {
            class_2487 residue = residues.method_10602(i);
            if (residue.method_10545(CENTER_X_KEY) && residue.method_10545(CENTER_Y_KEY) && residue.method_10545(CENTER_Z_KEY)) {
                data.centers.add(new class_2338(
                        residue.method_10550(CENTER_X_KEY),
                        residue.method_10550(CENTER_Y_KEY),
                        residue.method_10550(CENTER_Z_KEY)
                ));
            }
        }
        return data;
    }

    /**
     * The inverse of load: writes one compound per center, in list order.
     */
    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2499 residues = new class_2499();
        for (class_2338 center : centers) {
            class_2487 residue = new class_2487();
            residue.method_10569(CENTER_X_KEY, center.method_10263());
            residue.method_10569(CENTER_Y_KEY, center.method_10264());
            residue.method_10569(CENTER_Z_KEY, center.method_10260());
            residues.add(residue);
        }
        tag.method_10566(RESIDUES_KEY, residues);
        return tag;
    }

    /**
     * Stores the method_10062 result instead of the caller's object, then calls method_80 so the
     * new entry is written on the next save.
     */
    public void addCenter(class_2338 center) {
        centers.add(center.method_10062());
        method_80();
    }

    /**
     * Horizontal distance only, ignoring Y, with the edge counting as near. Example: pos x=10, z=0
     * against center x=16, z=8 gives 36 + 64 = 100, which is within radius 10. The deltas are
     * longs, so the squared sum is computed in long.
     */
    public boolean hasCenterNear(class_2338 pos, int radius) {
        int radiusSqr = radius * radius;
        for (class_2338 center : centers) {
            long dx = pos.method_10263() - center.method_10263();
            long dz = pos.method_10260() - center.method_10260();
            if (dx * dx + dz * dz <= radiusSqr) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the chunk of each stored center with the given chunk position.
     */
    public boolean hasCenterInChunk(class_1923 chunkPos) {
        for (class_2338 center : centers) {
            if (new class_1923(center).equals(chunkPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an unmodifiable snapshot, so later addCenter calls do not show through.
     */
    public List<class_2338> getCenters() {
        return List.copyOf(centers);
    }
}
