/*
 * Runs a village-bound, unkillable NPC that talks to players and walks between spots laid out
 * relative to a stored village center. The constructor, tick and NBT load each re-apply the same
 * flags and display name. Tick also clears any target, runs the conversation cooldown, publishes a
 * moving flag for animation and teleports the NPC home once it strays past 80 blocks horizontally.
 * Five private goal classes read the entity's fields and share its helpers for surface lookup,
 * shelter stand search and the quiet-target check. Each of those goals starts only once
 * villageCenter is set, by setVillageCenter or by NBT load.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Behaviour hangs off villageCenter. Every target getter falls back to the current block position
 * when it is null, but the custom goals and the teleport-back step stay idle until it is set.
 */
public class EilEntity extends class_1314 {
    /**
     * Returned for every pose by method_18377, so the hitbox never changes shape.
     */
    static final float HITBOX_WIDTH = 0.6F;
    static final float HITBOX_HEIGHT = 1.95F;
    /**
     * Returned for every pose by method_18394, regardless of the dimensions passed in.
     */
    private static final float EYE_HEIGHT = 1.62F;

    private static final double MAX_HEALTH = 20.0D;
    /**
     * The base speed attribute; the *_GOAL_SPEED values below are passed as the speed argument of
     * method_6337 for each goal's path.
     */
    private static final double MOVEMENT_SPEED = 0.27D;
    private static final double WANDER_GOAL_SPEED = 0.78D;
    private static final double NIGHT_REST_GOAL_SPEED = 0.60D;
    private static final double RAIN_SHELTER_GOAL_SPEED = 0.66D;
    private static final double PORTAL_VISIT_GOAL_SPEED = 0.64D;
    private static final double RETURN_GOAL_SPEED = 0.88D;
    /**
     * Outer bound of the random ring in pickQuietTarget, where the radius runs from 4 up to 16
     * blocks.
     */
    private static final int WANDER_RADIUS = 16;
    /**
     * Compared against a squared horizontal distance, so the return goal starts beyond 900, i.e.
     * 30 blocks.
     */
    private static final int RETURN_RADIUS = 30;
    /**
     * Squared to 6400 in method_5773, and the entity's own Y is used there, so only horizontal
     * distance counts.
     */
    private static final int TELEPORT_BACK_RADIUS = 80;
    /**
     * The portal visit target is at center + (1, 0, -23), and wander picks z in -24..-22 from this
     * value.
     */
    private static final int PORTAL_REMNANT_OFFSET_Z = -24;
    /**
     * Together with MOB_SHELTER_OFFSET_Z this puts the shelter center at village center + (-4, 0,
     * 18). The two stand slots at dx -2 and -1, dz +1 land at (-6, 19) and (-5, 19) from the
     * center.
     */
    private static final int MOB_SHELTER_OFFSET_X = -4;
    private static final int MOB_SHELTER_OFFSET_Z = 18;
    /**
     * Set only when a line is actually sent, so clicks during the 80 ticks are silently ignored.
     */
    private static final int CONVERSATION_COOLDOWN_TICKS = 80;
    /**
     * The number of ticks the head keeps tracking the last player spoken to.
     */
    private static final int CONVERSATION_LOOK_TICKS = 60;

    /**
     * Re-applied in the constructor, on every tick and after NBT load, so a rename does not stick.
     */
    private static final class_2561 DISPLAY_NAME = class_2561.method_43471("entity.bondcraft.eil");
    /**
     * Used only until hasSpokenFirstConversation becomes true.
     */
    private static final String[] FIRST_CONVERSATIONS = {
        "dialogue.bondcraft.eil.first.1",
        "dialogue.bondcraft.eil.first.2",
        "dialogue.bondcraft.eil.first.3"
    };
    private static final String[] NORMAL_CONVERSATIONS = {
        "dialogue.bondcraft.eil.normal.1",
        "dialogue.bondcraft.eil.normal.2",
        "dialogue.bondcraft.eil.normal.3",
        "dialogue.bondcraft.eil.normal.4",
        "dialogue.bondcraft.eil.normal.5",
        "dialogue.bondcraft.eil.normal.6",
        "dialogue.bondcraft.eil.normal.7",
        "dialogue.bondcraft.eil.normal.8",
        "dialogue.bondcraft.eil.normal.9",
        "dialogue.bondcraft.eil.normal.10",
        "dialogue.bondcraft.eil.normal.11",
        "dialogue.bondcraft.eil.normal.12",
        "dialogue.bondcraft.eil.normal.13",
        "dialogue.bondcraft.eil.normal.14"
    };
    private static final String[] NIGHT_CONVERSATIONS = {
        "dialogue.bondcraft.eil.night.1",
        "dialogue.bondcraft.eil.night.2",
        "dialogue.bondcraft.eil.night.3"
    };
    /**
     * Chosen ahead of every other set whenever the player's main hand holds a contract guide item.
     */
    private static final String[] CERTIFICATE_CONVERSATIONS = {
        "dialogue.bondcraft.eil.certificate.1",
        "dialogue.bondcraft.eil.certificate.2",
        "dialogue.bondcraft.eil.certificate.3",
        "dialogue.bondcraft.eil.certificate.4"
    };

    /**
     * Written only on the server in method_5773 and read through isMovingForAnimation, so the
     * value reaches clients through the tracked data.
     */
    private static final class_2940<Boolean> MOVING_FOR_ANIMATION =
        class_2945.method_12791(EilEntity.class, class_2943.field_13323);

    /**
     * Stored as an immutable copy and saved as three separate ints. Null means no village has been
     * assigned yet.
     */
    private class_2338 villageCenter;
    /**
     * Persisted under its own NBT key, so the first-meeting lines are used only once per entity
     * across reloads.
     */
    private boolean hasSpokenFirstConversation;
    /**
     * Not saved, so after a reload it starts at zero and the NPC can speak at once.
     */
    private int conversationCooldownTicks;
    /**
     * Held so tickConversationLookTarget can keep turning the head toward the player; it is
     * cleared on timeout, death, a world change or distance.
     */
    private class_1309 conversationLookTarget;
    private int conversationLookTicks;

    /**
     * Zeroes field_6194 and applies the same persistence, invulnerability and name calls that tick
     * and NBT load repeat.
     */
    public EilEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6194 = 0;
        this.method_5971();
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);
    }

    @Override
    protected void method_5693() {
        // The super call must run first so the base tracked entries exist before
        // MOVING_FOR_ANIMATION is added with a default of false.
        super.method_5693();
        this.field_6011.method_12784(MOVING_FOR_ANIMATION, false);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new EilReturnToVillageGoal(this));
        this.field_6201.method_6277(3, new EilRainShelterGoal(this));
        this.field_6201.method_6277(4, new EilNightRestGoal(this));
        this.field_6201.method_6277(5, new EilPortalVisitGoal(this));
        this.field_6201.method_6277(6, new EilVillageWanderGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 7.0F));
        this.field_6201.method_6277(8, new class_1361(this, NagiEntity.class, 6.0F));
        this.field_6201.method_6277(8, new class_1361(this, SmileRobotType1Entity.class, 6.0F));
        this.field_6201.method_6277(9, new class_1376(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // 20 health, no attack damage, no armor, 0.25 knockback resistance and a follow range of
        // 16.
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, MAX_HEALTH)
            .method_26868(class_5134.field_23721, 0.0D)
            .method_26868(class_5134.field_23719, MOVEMENT_SPEED)
            .method_26868(class_5134.field_23724, 0.0D)
            .method_26868(class_5134.field_23718, 0.25D)
            .method_26868(class_5134.field_23717, 16.0D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    @Override
    public boolean method_18395(class_1309 target) {
        return false;
    }

    @Override
    public void method_5980(class_1309 target) {
        // Any requested target is replaced by null before reaching the superclass.
        super.method_5980(null);
    }

    @Override
    public boolean method_6121(class_1297 target) {
        return false;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (!this.method_37908().field_9236) {
            this.trySpeakTo(player);
        }

        return class_1269.method_29236(this.method_37908().field_9236);
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        return false;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // Eil never dies.
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Cleared on every tick in case something set a target after the last clear.
        this.method_5980(null);
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);
        if (conversationCooldownTicks > 0) {
            conversationCooldownTicks--;
        }

        if (!this.method_37908().field_9236) {
            // Horizontal movement since the previous tick. The squared threshold of 0.00001 equals
            // about 0.003 blocks, so even slow steps count as moving.
            double dx = this.method_23317() - this.field_6014;
            double dz = this.method_23321() - this.field_5969;
            boolean moving = dx * dx + dz * dz > 0.00001D;
            this.field_6011.method_12778(MOVING_FOR_ANIMATION, moving);
            this.tickConversationLookTarget();
        }

        // For example, standing 81 blocks east of the center gives 6561 > 6400, so the NPC is
        // placed back on the surface at the center column.
        if (!this.method_37908().field_9236 && villageCenter != null) {
            if (this.method_5649(villageCenter.method_10263() + 0.5D, this.method_23318(), villageCenter.method_10260() + 0.5D)
                > TELEPORT_BACK_RADIUS * TELEPORT_BACK_RADIUS) {
                class_2338 home = findSurfaceNear(villageCenter);
                this.method_5808(home.method_10263() + 0.5D, home.method_10264(), home.method_10260() + 0.5D,
                    this.method_36454(), this.method_36455());
                // Stopping navigation drops any path that would lead away from home again.
                this.method_5942().method_6340();
            }
        }
    }

    public boolean isMovingForAnimation() {
        return this.field_6011.method_12789(MOVING_FOR_ANIMATION);
    }

    public void setVillageCenter(class_2338 villageCenter) {
        // Copies the position, so later changes to a mutable argument cannot move the center.
        this.villageCenter = villageCenter.method_10062();
    }

    public class_2338 getVillageCenter() {
        return villageCenter;
    }

    public class_2338 getNightRestTarget() {
        // Targets the center column offset by +1 x and +1 z, snapped to the heightmap top.
        class_2338 base = villageCenter != null ? villageCenter : this.method_24515();
        return findSurfaceNear(base.method_10069(1, 0, 1));
    }

    public class_2338 getHomeTarget() {
        class_2338 base = villageCenter != null ? villageCenter : this.method_24515();
        // Adds the house offset from StartingVillageFallbackBuilder, then searches a few heights
        // for a spot with room to stand.
        return findShelterStandPos(base.method_10081(StartingVillageFallbackBuilder.EIL_HOUSE_OFFSET));
    }

    public class_2338 getPortalVisitTarget() {
        class_2338 base = villageCenter != null ? villageCenter : this.method_24515();
        return findSurfaceNear(base.method_10069(1, 0, PORTAL_REMNANT_OFFSET_Z + 1));
    }

    public class_2338 getRainShelterTarget() {
        class_2338 home = getHomeTarget();
        // A 35% roll prefers home, but only when it has room to stand and no sky above the head
        // block.
        if (this.method_6051().method_43048(100) < 35 && canUseQuietTarget(home)
            && !this.method_37908().method_8311(home.method_10084())) {
            return home;
        }

        class_2338 base = villageCenter != null ? villageCenter : this.method_24515();
        // The fallback tries the two stand slots in order. A slot is accepted only if it has room,
        // is covered and has no live NagiEntity nearby.
        class_2338 shelterCenter = base.method_10069(MOB_SHELTER_OFFSET_X, 0, MOB_SHELTER_OFFSET_Z);
        int[][] shelterOffsets = {
            {-2, 0, 1},
            {-1, 0, 1}
        };

        for (int[] offset : shelterOffsets) {
            class_2338 candidate = findShelterStandPos(shelterCenter.method_10069(offset[0], offset[1], offset[2]));
            if (canUseQuietTarget(candidate)
                && !this.method_37908().method_8311(candidate.method_10084())
                && !isTooCloseToOtherShelteringNpc(candidate)) {
                return candidate;
            }
        }

        // When both slots fail, the first slot is returned anyway, so the goal always has
        // somewhere to head.
        return findShelterStandPos(shelterCenter.method_10069(-2, 0, 1));
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // The three keys are written only when a center exists; load restores the center only when
        // all three are present.
        if (villageCenter != null) {
            tag.method_10569("BondcraftVillageX", villageCenter.method_10263());
            tag.method_10569("BondcraftVillageY", villageCenter.method_10264());
            tag.method_10569("BondcraftVillageZ", villageCenter.method_10260());
        }
        tag.method_10556("BondcraftEilSpokenFirstConversation", hasSpokenFirstConversation);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_10545("BondcraftVillageX") && tag.method_10545("BondcraftVillageY")
            && tag.method_10545("BondcraftVillageZ")) {
            villageCenter = new class_2338(
                tag.method_10550("BondcraftVillageX"),
                tag.method_10550("BondcraftVillageY"),
                tag.method_10550("BondcraftVillageZ")
            );
        }
        // A missing key reads as false, so older saves replay the first-meeting lines.
        hasSpokenFirstConversation = tag.method_10577("BondcraftEilSpokenFirstConversation");
        // Re-applied after loading so saved data cannot turn off persistence, invulnerability or
        // the fixed name.
        this.method_5971();
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);
    }

    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return null;
    }

    @Override
    protected class_3414 method_6002() {
        return null;
    }

    private class_2338 findSurfaceNear(class_2338 pos) {
        // Only a server world is asked for the heightmap top. Anywhere else the position comes
        // back unchanged, including its Y.
        if (this.method_37908() instanceof class_3218 serverLevel) {
            int y = serverLevel.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
            return new class_2338(pos.method_10263(), y, pos.method_10260());
        }

        return pos;
    }

    private class_2338 findShelterStandPos(class_2338 pos) {
        // Scans five heights, from one below to three above the village Y when a center is set,
        // otherwise around pos's own Y. The first spot with room wins, and the heightmap top is
        // the fallback.
        int baseY = villageCenter != null ? villageCenter.method_10264() : pos.method_10264();
        for (int y = baseY - 1; y <= baseY + 3; y++) {
            class_2338 candidate = new class_2338(pos.method_10263(), y, pos.method_10260());
            if (canUseQuietTarget(candidate)) {
                return candidate;
            }
        }

        return findSurfaceNear(pos);
    }

    private boolean canUseQuietTarget(class_2338 pos) {
        // Requires the block below to be non-air and to fail the second state check, and both the
        // feet block and the head block to be air.
        return !this.method_37908().method_8320(pos.method_10074()).method_26215()
            && !this.method_37908().method_8320(pos.method_10074()).method_51176()
            && this.method_37908().method_8320(pos).method_26215()
            && this.method_37908().method_8320(pos.method_10084()).method_26215();
    }

    private boolean isInsideSafeRainShelterArea() {
        // Both a village center and a covered head block are required before the slot test.
        if (villageCenter == null || this.method_37908().method_8311(this.method_24515().method_10084())) {
            return false;
        }

        class_2338 shelterCenter = villageCenter.method_10069(MOB_SHELTER_OFFSET_X, 0, MOB_SHELTER_OFFSET_Z);
        int dx = this.method_24515().method_10263() - shelterCenter.method_10263();
        int dz = this.method_24515().method_10260() - shelterCenter.method_10260();
        // Accepts only the two stand slots used by getRainShelterTarget: dx of -2 or -1 and dz of
        // exactly 1 from the shelter center.
        return dx >= -2 && dx <= -1 && dz == 1;
    }

    private boolean isNearRainShelterTarget(class_2338 target) {
        // A squared horizontal distance of at most 1.8, about 1.34 blocks, using the NPC's own Y.
        return target != null
            && this.method_5649(target.method_10263() + 0.5D, this.method_23318(), target.method_10260() + 0.5D) <= 1.8D;
    }

    private boolean isShelteredAtTarget(class_2338 target) {
        // A slightly looser 2.0 squared (about 1.41 blocks) than isNearRainShelterTarget, and the
        // target's head block must also be covered.
        return target != null
            && this.method_5649(target.method_10263() + 0.5D, this.method_23318(), target.method_10260() + 0.5D) <= 2.0D
            && !this.method_37908().method_8311(target.method_10084());
    }

    private boolean isTooCloseToOtherShelteringNpc(class_2338 pos) {
        // Searches a box grown by 1.75 around pos for live NagiEntity instances whose squared
        // horizontal distance to the block center is under 5.75, about 2.4 blocks.
        return !this.method_37908()
            .method_8390(NagiEntity.class, new class_238(pos).method_1014(1.75D),
                nagi -> nagi.method_5805()
                    && nagi.method_5649(pos.method_10263() + 0.5D, nagi.method_23318(), pos.method_10260() + 0.5D) < 5.75D)
            .isEmpty();
    }

    private void lookQuietlyAt(class_2338 pos) {
        // Looks at the block column center at the NPC's own eye height, so the head turns without
        // tilting. The turn limits of 12 and 20 keep it slow.
        this.method_5988().method_6230(pos.method_10263() + 0.5D, this.method_23320(), pos.method_10260() + 0.5D, 12.0F, 20.0F);
    }

    private void rememberConversationLookTarget(class_1309 target) {
        // Restarts the 60-tick window and turns the head at once instead of waiting for the next
        // tick.
        conversationLookTarget = target;
        conversationLookTicks = CONVERSATION_LOOK_TICKS;
        this.method_5988().method_6226(target, 30.0F, 30.0F);
    }

    private void tickConversationLookTarget() {
        // Once the window runs out, the stale target is dropped as well.
        if (conversationLookTicks <= 0) {
            conversationLookTarget = null;
            return;
        }

        // Ends early if the player has died, changed world, or moved beyond 8 blocks (64 squared).
        if (conversationLookTarget == null
            || !conversationLookTarget.method_5805()
            || conversationLookTarget.method_37908() != this.method_37908()
            || this.method_5858(conversationLookTarget) > 8.0D * 8.0D) {
            conversationLookTarget = null;
            conversationLookTicks = 0;
            return;
        }

        conversationLookTicks--;
        this.method_5988().method_6226(conversationLookTarget, 30.0F, 30.0F);
    }

    private void trySpeakTo(class_1657 player) {
        // While the cooldown runs the click does nothing, and neither the cooldown nor the look
        // target is refreshed.
        if (conversationCooldownTicks > 0) {
            return;
        }

        String lineKey;
        // Order matters: a certificate in hand beats the first meeting. In that case
        // hasSpokenFirstConversation stays false and the first-meeting lines are still used later.
        if (isHoldingContractGuideItem(player)) {
            lineKey = CERTIFICATE_CONVERSATIONS[this.method_6051().method_43048(CERTIFICATE_CONVERSATIONS.length)];
        } else if (!hasSpokenFirstConversation) {
            lineKey = FIRST_CONVERSATIONS[this.method_6051().method_43048(FIRST_CONVERSATIONS.length)];
            hasSpokenFirstConversation = true;
        } else if (this.method_37908().method_23886()) {
            lineKey = NIGHT_CONVERSATIONS[this.method_6051().method_43048(NIGHT_CONVERSATIONS.length)];
        } else {
            lineKey = NORMAL_CONVERSATIONS[this.method_6051().method_43048(NORMAL_CONVERSATIONS.length)];
        }

        // The cooldown starts only when a line is sent; the message wraps the NPC name and the
        // chosen line in one translated template.
        conversationCooldownTicks = CONVERSATION_COOLDOWN_TICKS;
        rememberConversationLookTarget(player);
        player.method_43496(class_2561.method_43469(
            "message.bondcraft.npc.line",
            class_2561.method_43471("entity.bondcraft.eil"),
            class_2561.method_43471(lineKey)
        ));
    }

    private boolean isHoldingContractGuideItem(class_1657 player) {
        // Only the main hand is checked, so an item held in the off hand does not count.
        return isContractGuideItem(player.method_6047());
    }

    private static boolean isContractGuideItem(class_1799 stack) {
        // An empty stack is rejected before any item comparison; otherwise any one of the listed
        // items matches.
        return !stack.method_7960() && (
            stack.method_31574(ModItems.SMILE_ROBOT_TYPE1_CONTRACT_ITEM)
                || stack.method_31574(ModItems.SMILE_ROBOT_TYPE_G_CONTRACT_ITEM)
                || stack.method_31574(ModItems.SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.LITHRAGON_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.MOLDY_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.VOODOL_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.SCARVA_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.SYLPHORA_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.GRAIL_ARBITER_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.SOUL_RIDER_KHARON_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.DIZIMP_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.SPINDRA_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.INFERNO_IMP_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.STONE_BASTION_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.IRON_CRUSHER_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.DOMINUS_GRAELION_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.SMILE_ROBOT_TYPE_S_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.CREEATER_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.LUNARIS_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.RAIZ_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.BREAK_GEAR_BOND_CERTIFICATE)
                || stack.method_31574(ModItems.MALIDIX_BOND_CERTIFICATE)
        );
    }

    /**
     * Claims only movement, so the look goals can still turn the head while the NPC walks home.
     */
    private static class EilReturnToVillageGoal extends class_1352 {
        private final EilEntity eil;

        private EilReturnToVillageGoal(EilEntity eil) {
            this.eil = eil;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            // With no continue check of its own, the goal keeps running only while this stays
            // true, so it ends once the NPC is back within 30 blocks.
            return eil.villageCenter != null
                && eil.method_5649(eil.villageCenter.method_10263() + 0.5D, eil.method_23318(), eil.villageCenter.method_10260() + 0.5D)
                > RETURN_RADIUS * RETURN_RADIUS;
        }

        @Override
        public void method_6268() {
            // The path is reissued on every tick toward the heightmap top at the center column.
            class_2338 target = eil.findSurfaceNear(eil.villageCenter);
            eil.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, RETURN_GOAL_SPEED);
        }
    }

    /**
     * Claims movement and looking. Between dusk and dawn in dry weather it walks to a resting spot
     * and idles there.
     */
    private static class EilNightRestGoal extends class_1352 {
        private final EilEntity eil;
        private class_2338 target;
        private int pauseTicks;

        private EilNightRestGoal(EilEntity eil) {
            this.eil = eil;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Rain hands control to the shelter goal, which also has the higher priority.
            if (eil.villageCenter == null || !eil.method_37908().method_23886() || eil.method_37908().method_8419()) {
                return false;
            }

            class_2338 target = eil.getNightRestTarget();
            // Starts when farther than about 1.73 blocks (3.0 squared) from the rest point, or on
            // a 1 in 120 roll even when already there.
            return eil.method_5649(target.method_10263() + 0.5D, eil.method_23318(), target.method_10260() + 0.5D) > 3.0D
                || eil.method_6051().method_43048(120) == 0;
        }

        @Override
        public boolean method_6266() {
            // Keeps running for the whole dry night; reaching the spot does not end the goal.
            return eil.villageCenter != null && eil.method_37908().method_23886() && !eil.method_37908().method_8419();
        }

        @Override
        public void method_6269() {
            // 35% of starts go to the house stand spot, the rest to the rest point beside the
            // center.
            target = eil.method_6051().method_43048(100) < 35 ? eil.getHomeTarget() : eil.getNightRestTarget();
            pauseTicks = 0;
        }

        @Override
        public void method_6268() {
            // A target that has lost its standing room is replaced by the rest point.
            if (target == null || !eil.canUseQuietTarget(target)) {
                target = eil.getNightRestTarget();
            }

            class_2338 t = target;
            // Within 2 blocks (4.0 squared) the NPC stops and faces the spot. The pause counter is
            // rerolled to 80..199 ticks whenever it runs out, but it never ends the goal.
            if (eil.method_5649(t.method_10263() + 0.5D, eil.method_23318(), t.method_10260() + 0.5D) <= 4.0D) {
                eil.method_5942().method_6340();
                if (pauseTicks <= 0) {
                    pauseTicks = 80 + eil.method_6051().method_43048(120);
                }
                pauseTicks--;
                eil.lookQuietlyAt(t);
                return;
            }

            eil.method_5942().method_6337(t.method_10263() + 0.5D, t.method_10264(), t.method_10260() + 0.5D, NIGHT_REST_GOAL_SPEED);
        }
    }

    /**
     * Claims movement and looking while it rains, sending the NPC to a covered stand spot and
     * keeping it there.
     */
    private static class EilRainShelterGoal extends class_1352 {
        private final EilEntity eil;
        private class_2338 target;
        private int waitTicks;
        private int lookCooldownTicks;

        private EilRainShelterGoal(EilEntity eil) {
            this.eil = eil;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Does not start while the NPC already stands in one of the covered shelter slots.
            return eil.villageCenter != null
                && eil.method_37908().method_8419()
                && !eil.isInsideSafeRainShelterArea();
        }

        @Override
        public boolean method_6266() {
            // Continues for as long as it rains, even after the NPC has arrived.
            return eil.villageCenter != null && eil.method_37908().method_8419();
        }

        @Override
        public void method_6269() {
            target = eil.getRainShelterTarget();
            waitTicks = 0;
            // The first glance comes after a random 20..49 ticks.
            lookCooldownTicks = 20 + eil.method_6051().method_43048(30);
        }

        @Override
        public void method_6268() {
            // Re-picks when the spot has lost its room or a NagiEntity has moved in close.
            if (target == null || !eil.canUseQuietTarget(target) || eil.isTooCloseToOtherShelteringNpc(target)) {
                target = eil.getRainShelterTarget();
            }

            // Counts as arrived either inside a covered slot near the target or within 1.41 blocks
            // of a covered target. There the NPC stops, rerolls the wait to 100..259 ticks as it
            // runs out, and glances at the spot every 60..119 ticks.
            if ((eil.isInsideSafeRainShelterArea() && eil.isNearRainShelterTarget(target))
                || eil.isShelteredAtTarget(target)) {
                eil.method_5942().method_6340();
                if (waitTicks <= 0) {
                    waitTicks = 100 + eil.method_6051().method_43048(160);
                }
                waitTicks--;
                if (lookCooldownTicks <= 0) {
                    lookCooldownTicks = 60 + eil.method_6051().method_43048(60);
                    eil.lookQuietlyAt(target);
                } else {
                    lookCooldownTicks--;
                }
                return;
            }

            eil.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, RAIN_SHELTER_GOAL_SPEED);
        }
    }

    /**
     * An occasional daytime trip to the portal spot south of the center, lasting a random number
     * of ticks spent there.
     */
    private static class EilPortalVisitGoal extends class_1352 {
        private final EilEntity eil;
        private int visitTicks;
        private int travelTicks;

        private EilPortalVisitGoal(EilEntity eil) {
            this.eil = eil;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // A 1 in 900 roll per check, and only on dry days.
            return eil.villageCenter != null
                && !eil.method_37908().method_8419()
                && !eil.method_37908().method_23886()
                && eil.method_6051().method_43048(900) == 0;
        }

        @Override
        public boolean method_6266() {
            // Ends once visitTicks reaches zero or when rain or night arrives.
            return visitTicks > 0 && !eil.method_37908().method_8419() && !eil.method_37908().method_23886();
        }

        @Override
        public void method_6269() {
            // The NPC spends 90..169 ticks at the spot; visitTicks counts down only while it is
            // within about 1.73 blocks of it.
            visitTicks = 90 + eil.method_6051().method_43048(80);
            travelTicks = 260;
        }

        @Override
        public void method_6268() {
            class_2338 target = eil.getPortalVisitTarget();
            if (eil.method_5649(target.method_10263() + 0.5D, eil.method_23318(), target.method_10260() + 0.5D) <= 3.0D) {
                eil.method_5942().method_6340();
                travelTicks = 0;
                if (visitTicks > 0) {
                    visitTicks--;
                }
                // Looks one block down and one block north of the target spot.
                eil.lookQuietlyAt(target.method_10069(0, -1, -1));
                return;
            }

            travelTicks--;
            eil.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, PORTAL_VISIT_GOAL_SPEED);
        }

        @Override
        public void method_6270() {
            // Stopping navigation here keeps the NPC from walking on to the portal spot after the
            // goal ends.
            visitTicks = 0;
            travelTicks = 0;
            eil.method_5942().method_6340();
        }
    }

    /**
     * Claims only movement, so the look goals keep working while the NPC wanders by day.
     */
    private static class EilVillageWanderGoal extends class_1352 {
        private final EilEntity eil;
        private int nextMoveTicks;
        private int pauseTicks;

        private EilVillageWanderGoal(EilEntity eil) {
            this.eil = eil;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            // With no continue check of its own, the goal ends at nightfall or when rain starts.
            return eil.villageCenter != null && !eil.method_37908().method_23886() && !eil.method_37908().method_8419();
        }

        @Override
        public void method_6268() {
            // While a path is active, a new target is chosen only after nextMoveTicks runs out.
            // When idle, it waits out pauseTicks first. Both start at zero, so the first tick
            // picks a target at once.
            if (!eil.method_5942().method_6357()) {
                nextMoveTicks--;
                if (nextMoveTicks > 0) {
                    return;
                }
            } else if (pauseTicks > 0) {
                pauseTicks--;
                return;
            }

            // New timers: 120..239 ticks before a running path is replaced, and a 45..129 tick
            // pause after it finishes.
            nextMoveTicks = 120 + eil.method_6051().method_43048(120);
            pauseTicks = 45 + eil.method_6051().method_43048(85);
            class_2338 target = pickQuietTarget();
            // Targets without room to stand, or above the block type named here, are rejected by
            // stopping in place until the next cycle.
            if (!eil.canUseQuietTarget(target)
                || eil.method_37908().method_8320(target.method_10074()).method_27852(class_2246.field_17350)) {
                eil.method_5942().method_6340();
                return;
            }
            eil.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, WANDER_GOAL_SPEED);
        }

        private class_2338 pickQuietTarget() {
            // A roll of 0..27 (28%) goes near the portal at x +1..+3, z -24..-22. 28..49 (22%)
            // goes near the center at x -1..+1, z +1..+3. 50..61 (12%) goes home. The remaining
            // 38% picks a point on a ring.
            int roll = eil.method_6051().method_43048(100);
            class_2338 base = eil.villageCenter;
            if (roll < 28) {
                return eil.findSurfaceNear(base.method_10069(
                    1 + eil.method_6051().method_43048(3),
                    0,
                    PORTAL_REMNANT_OFFSET_Z + eil.method_6051().method_43048(3)
                ));
            }
            if (roll < 50) {
                return eil.findSurfaceNear(base.method_10069(
                    -1 + eil.method_6051().method_43048(3),
                    0,
                    1 + eil.method_6051().method_43048(3)
                ));
            }
            if (roll < 62) {
                return eil.getHomeTarget();
            }

            // A uniform angle and a radius between 4 and 16. For example, radius 10 at angle 0
            // gives x = base x + 10 and z = base z, which is then snapped to the surface.
            double angle = eil.method_6051().method_43058() * Math.PI * 2.0D;
            double radius = 4.0D + eil.method_6051().method_43058() * (WANDER_RADIUS - 4.0D);
            int x = base.method_10263() + (int) Math.round(Math.cos(angle) * radius);
            int z = base.method_10260() + (int) Math.round(Math.sin(angle) * radius);
            return eil.findSurfaceNear(new class_2338(x, base.method_10264(), z));
        }
    }
}
