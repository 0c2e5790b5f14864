/*
 * Draws a bar that faces the viewer above an entity. The bar has a translucent black backing quad,
 * a coloured fill whose width follows the clamped ratio method_6032 / method_6063, and a name line
 * above it. render shows the bar only for a tamed entity that the local player owns, that is in
 * the client party, that is not in reserve mode and that lies within a distance of 32. renderWild
 * shows it for any BondHealthBarEntity whose hurt-highlight counter is positive. Both paths end in
 * renderInternal, which sizes the bar from an explicit scale or the entity's width, pushes a pose,
 * draws, and pops the pose.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.joml.Matrix4f;

public final class BondHealthBarRenderer {
    /**
     * Squared so it can be compared directly with the squared distance from method_5858 with no
     * square root: 32 * 32 = 1024.
     */
    private static final double MAX_DISTANCE_SQR = 32.0d * 32.0d;
    /**
     * Maps bar units to world units: a half-width of 15.6 becomes 15.6 * 0.0125 = 0.195 on each
     * side.
     */
    private static final float SCALE = 0.0125f;
    /**
     * Applied while hurt-highlight ticks are positive, so the scale becomes 0.0125 * 1.3 =
     * 0.01625.
     */
    private static final float HURT_HIGHLIGHT_SCALE = 1.3f;

    private static final float BAR_HALF_WIDTH = 15.6f;
    private static final float BAR_HEIGHT = 3.6f;

    /**
     * ARGB with alpha 0x99 (153 of 255) and all colour channels at zero.
     */
    private static final int BACKGROUND_COLOR = 0x99000000;

    private BondHealthBarRenderer() {
    }

    /**
     * The type bound accepts only entities that are both class_1309 and BondTameable. The local
     * player is read on every call, and nothing is drawn while it is null.
     */
    public static <T extends class_1309 & BondTameable> void render(T entity, class_4587 poseStack, class_4597 bufferSource, class_898 dispatcher) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null || !shouldRender(entity, player)) {
            return;
        }

        renderInternal(entity, poseStack, bufferSource, dispatcher);
    }

    public static void renderWild(class_1309 entity, class_4587 poseStack, class_4597 bufferSource, class_898 dispatcher) {
        class_1657 player = class_310.method_1551().field_1724;
        // Unlike render, this path makes no ownership or party check. The bar shows only while the
        // hurt-highlight count is above zero, so it disappears once that counter runs out.
        if (player == null || !(entity instanceof BondHealthBarEntity healthBarEntity)) {
            return;
        }

        // A maximum of zero or less is rejected here, before renderInternal divides by it.
        if (healthBarEntity.bondcraft$getHurtHighlightTicks() <= 0 || !entity.method_5805() || entity.method_6063() <= 0.0f || player.method_5858(entity) > MAX_DISTANCE_SQR) {
            return;
        }

        renderInternal(entity, poseStack, bufferSource, dispatcher);
    }

    private static void renderInternal(class_1309 entity, class_4587 poseStack, class_4597 bufferSource, class_898 dispatcher) {
        // Clamped so a ratio above 1 or below 0 cannot push the fill past either edge: 15 over 20
        // gives 0.75.
        float healthPercent = Math.max(0.0f, Math.min(1.0f, entity.method_6032() / entity.method_6063()));
        float sizeScale = getSizeScale(entity);
        float barHalfWidth = BAR_HALF_WIDTH * sizeScale;
        float barHeight = BAR_HEIGHT * getHeightScale(sizeScale);
        // The fill grows from the left edge. With a half-width of 15.6 and a ratio of 0.75, the
        // right edge is -15.6 + 31.2 * 0.75 = 7.8.
        float healthRight = -barHalfWidth + (barHalfWidth * 2.0f * healthPercent);
        int healthColor = getHealthColor(healthPercent);
        float yOffset = getYOffset(entity);

        // Matched by the pop at the end of the method, so the caller's pose stack is returned at
        // the same depth.
        poseStack.method_22903();
        poseStack.method_22904(0.0d, yOffset, 0.0d);
        // The translate comes before this rotation, so the offset is applied along the unrotated
        // axes. Only the bar's own axes follow the rotation.
        poseStack.method_22907(dispatcher.method_24197());

        float scale = entity instanceof BondHealthBarEntity healthBarEntity && healthBarEntity.bondcraft$getHurtHighlightTicks() > 0
                ? SCALE * HURT_HIGHLIGHT_SCALE
                : SCALE;
        // X and Y are negated and Z is not. With this flip, the name at y = -11 is placed on the
        // opposite side of the bar's top edge (y = 0) from the bar itself.
        poseStack.method_22905(-scale, -scale, scale);

        Matrix4f matrix = poseStack.method_23760().method_23761();
        class_4588 buffer = bufferSource.getBuffer(class_1921.method_51784());

        // The backing quad extends one unit past the full bar on every side, so a border remains
        // visible even when the fill is empty.
        drawQuad(buffer, matrix, -barHalfWidth - 1.0f, -1.0f, barHalfWidth + 1.0f, barHeight + 1.0f, BACKGROUND_COLOR);
        // At a ratio of 0, healthRight equals the left edge and the fill quad has zero width.
        drawQuad(buffer, matrix, -barHalfWidth, 0.0f, healthRight, barHeight, healthColor);
        renderName(entity, matrix, bufferSource);

        poseStack.method_22909();
    }

    private static boolean shouldRender(class_1309 entity, class_1657 player) {
        // The reserve check returns before ownership is examined. The final chain also requires
        // BondAllyIdentity, so a tamed mob without that interface never gets a bar from render.
        if (!(entity instanceof BondTameable tameable)) {
            return false;
        }

        if (!entity.method_5805() || entity.method_6063() <= 0.0f) {
            return false;
        }

        if (entity instanceof BondReserveMode reserveMode && reserveMode.bondcraft$isReserveMode()) {
            return false;
        }

        return tameable.bondcraft$isTamed()
                && player.method_5667().equals(tameable.bondcraft$getOwnerUuid())
                && entity instanceof BondAllyIdentity identity
                && BondManagerClientState.isInParty(identity.bondcraft$getAllyId())
                && player.method_5858(entity) <= MAX_DISTANCE_SQR;
    }

    private static int getHealthColor(float healthPercent) {
        return BondHealthColors.forRatio(healthPercent);
    }

    private static void renderName(class_1309 entity, Matrix4f matrix, class_4597 bufferSource) {
        class_2561 name = getDisplayName(entity);
        // A null or empty name skips only the text; the two quads are already drawn by this point.
        if (name == null || name.getString().isEmpty()) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        // Centres the text on x = 0 by shifting it left by half its width. The y value of -11
        // keeps it clear of the bar, which spans 0 to barHeight.
        float x = -font.method_27525(name) / 2.0f;
        font.method_30882(name, x, -11.0f, 0xFFFFFFFF, false, matrix, bufferSource, class_327.class_6415.field_33993, 0, 0xF000F0);
    }

    private static class_2561 getDisplayName(class_1309 entity) {
        // Prefers the display name stored for this ally id in the client manager data. It falls
        // back to BondMobNames when the entity has no ally identity or no ally record is found.
        if (entity instanceof BondAllyIdentity identity) {
            var allyData = BondManagerClientState.getManagerData().findAlly(identity.bondcraft$getAllyId());
            if (allyData != null) {
                return allyData.displayName();
            }
        }

        return BondMobNames.displayName(entity);
    }

    private static float getYOffset(class_1309 entity) {
        if (entity instanceof BondHealthBarEntity healthBarEntity) {
            return healthBarEntity.bondcraft$getHealthBarYOffset(entity);
        }

        // Default offset is the entity's method_17682 value plus 0.25.
        return entity.method_17682() + 0.25f;
    }

    private static float getSizeScale(class_1309 entity) {
        // A positive explicit scale wins. Zero or a negative value falls through to the width
        // buckets: width 2.0 gives 1.50, width 0.9 gives 1.0.
        if (entity instanceof BondHealthBarEntity healthBarEntity) {
            float explicitScale = healthBarEntity.bondcraft$getHealthBarWidthScale(entity);
            if (explicitScale > 0.0f) {
                return explicitScale;
            }
        }

        float width = entity.method_17681();

        if (width >= 2.6f) {
            return 1.90f;
        }

        if (width >= 1.8f) {
            return 1.50f;
        }

        if (width >= 1.1f) {
            return 1.18f;
        }

        return 1.0f;
    }

    private static float getHeightScale(float sizeScale) {
        // Height grows at 35% of the width growth and is capped at 1.25. A size of 1.50 gives 1 +
        // 0.5 * 0.35 = 1.175, and a size of 1.90 gives 1.315, which is capped to 1.25.
        return Math.min(1.25f, 1.0f + (sizeScale - 1.0f) * 0.35f);
    }

    private static void drawQuad(class_4588 buffer, Matrix4f matrix, float left, float top, float right, float bottom, int color) {
        // Each shift is followed by a 0xFF mask, which removes the sign extension of a high alpha
        // byte. The four vertices follow the order bottom-left, bottom-right, top-right, top-left.
        int a = color >> 24 & 0xFF;
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;

        buffer.method_22918(matrix, left, bottom, 0.0f).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(matrix, right, bottom, 0.0f).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(matrix, right, top, 0.0f).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(matrix, left, top, 0.0f).method_1336(r, g, b, a).method_1344();
    }
}
