/*
 * Builds display text for a live entity or for a stored ally tag, trying sources in a fixed order
 * and ending with method_43473's text. getEntityTypeId and customNameFromEntityNbt look inside the
 * tag's nested EntityNbt compound when top-level keys are missing.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class BondMobNames {
    private static final String ENTITY_ID_KEY = "id";
    private static final String CUSTOM_NAME_KEY = "CustomName";

    private BondMobNames() {
    }

    public static class_2561 displayName(class_1309 entity) {
        // A custom name on the entity wins over its type's name key.
        class_2561 customName = entity.method_5797();
        if (customName != null) {
            return customName;
        }
        return class_2561.method_43471(entity.method_5864().method_5882());
    }

    public static class_2561 displayName(class_2487 allyTag) {
        String customNameString;
        class_2960 id;
        class_2561 customName;
        // Order: the ally's own custom name, then the CustomName stored in EntityNbt, then the
        // entity type's key, then a plain DisplayName string, then method_43473's text.
        if (!(customNameString = BondAllyNames.getCustomName(allyTag)).isEmpty()) {
            return class_2561.method_43470(customNameString);
        }
        if ((customName = BondMobNames.customNameFromEntityNbt(allyTag)) != null) {
            return customName;
        }
        String typeId = BondMobNames.getEntityTypeId(allyTag);
        if (!typeId.isEmpty() && (id = class_2960.method_12829(typeId)) != null) {
            return class_2561.method_43471(class_156.method_646("entity", id));
        }
        if (allyTag.method_10545("DisplayName")) {
            return class_2561.method_43470(allyTag.method_10558("DisplayName"));
        }
        return class_2561.method_43473();
    }

    public static String getEntityTypeId(class_2487 allyTag) {
        // A top-level EntityTypeId wins over the id inside EntityNbt; with neither present the
        // result is "".
        if (allyTag.method_10545("EntityTypeId")) {
            return allyTag.method_10558("EntityTypeId");
        }
        if (allyTag.method_10545("EntityNbt")) {
            class_2487 entityNbt = allyTag.method_10562("EntityNbt");
            if (entityNbt.method_10545(ENTITY_ID_KEY)) {
                return entityNbt.method_10558(ENTITY_ID_KEY);
            }
        }
        return "";
    }

    private static class_2561 customNameFromEntityNbt(class_2487 allyTag) {
        if (!allyTag.method_10545("EntityNbt")) {
            return null;
        }
        class_2487 entityNbt = allyTag.method_10562("EntityNbt");
        if (!entityNbt.method_10545(CUSTOM_NAME_KEY)) {
            return null;
        }
        // A stored name that method_10877 cannot parse throws, and returning null lets displayName
        // fall through to the type name.
        try {
            return class_2561.class_2562.method_10877(entityNbt.method_10558(CUSTOM_NAME_KEY));
        }
        catch (RuntimeException ignored) {
            return null;
        }
    }
}
