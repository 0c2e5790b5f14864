/*
 * Runs a village character whose stored village center anchors every place it stands or walks to,
 * and which speaks localized lines to players. Four nested goal classes, registered by priority in
 * method_5959, read private state and call helpers such as getHomeTarget, getRainShelterTarget,
 * getNightWatchTarget and findSurfaceNear to choose block targets and drive navigation.
 * method_5773 counts the conversation cooldowns down on every call. On the server side only, it
 * also updates the synced moving flag and the conversation look target, tries occasional two-line
 * exchanges with a nearby EilEntity or NagiEntity, and pulls the entity home when it strays too
 * far. The village center stays null until setVillageCenter or a saved tag provides it, and the
 * four nested goals only start once it is set.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.List;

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
import net.minecraft.class_1937;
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
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Overrides below that return false or null, or that have empty bodies, give that result for every
 * argument. The nested goal classes read fields such as villageCenter and call private helpers
 * directly because they are members of this class.
 */
public class RoanEntity extends class_1314 {
    static final float HITBOX_WIDTH = 0.60F;
    static final float HITBOX_HEIGHT = 1.92F;
    private static final float EYE_HEIGHT = 1.60F;
    private static final double MAX_HEALTH = 20.0D;
    private static final double MOVEMENT_SPEED = 0.25D;
    private static final double WANDER_GOAL_SPEED = 0.56D;
    private static final double WATCH_GOAL_SPEED = 0.54D;
    private static final double RAIN_SHELTER_GOAL_SPEED = 0.60D;
    private static final double RETURN_GOAL_SPEED = 0.80D;
    /**
     * Both radii are compared against squared horizontal distances measured at Roan's own Y, so 30
     * becomes 900 and 80 becomes 6400. Between the two, the return goal walks Roan back; past 80,
     * method_5773 teleports it.
     */
    private static final int RETURN_RADIUS = 30;
    private static final int TELEPORT_BACK_RADIUS = 80;
    /**
     * The rain shelter center is villageCenter plus (-4, 0, 18). isInsideRainShelterArea accepts a
     * 2 by 2 patch at x offsets 1..2 and z offsets 0..1 from it, which covers the three spots
     * getRainShelterTarget tries.
     */
    private static final int MOB_SHELTER_OFFSET_X = -4;
    private static final int MOB_SHELTER_OFFSET_Z = 18;
    /**
     * Both cooldowns drop by one per method_5773 call. The relation exchange is also only tried
     * when field_6012 is a multiple of 240, so after its 3000-tick cooldown the next attempt waits
     * for the next such multiple.
     */
    private static final int CONVERSATION_COOLDOWN_TICKS = 80;
    private static final int CONVERSATION_LOOK_TICKS = 60;
    private static final int RELATION_CONVERSATION_CHECK_TICKS = 240;
    private static final int RELATION_CONVERSATION_COOLDOWN_TICKS = 3000;
    /**
     * The distance is the value passed to method_1014 on the box around Roan's block when looking
     * for partners. The player range is compared squared (24 times 24 = 576) against method_5858.
     */
    private static final double RELATION_CONVERSATION_DISTANCE = 5.5D;
    private static final double RELATION_CONVERSATION_PLAYER_RANGE = 24.0D;
    private static final class_2561 DISPLAY_NAME = class_2561.method_43471("entity.bondcraft.roan");
    /**
     * Written on the server in method_5773 and read through isMovingForAnimation by RoanModel, so
     * the model can animate walking from the server's own position change. It must be registered
     * in method_5693 before either call.
     */
    private static final class_2940<Boolean> MOVING_FOR_ANIMATION =
            class_2945.method_12791(RoanEntity.class, class_2943.field_13323);
    private static final String[] NORMAL_CONVERSATIONS = {
            "dialogue.bondcraft.roan.normal.1",
            "dialogue.bondcraft.roan.normal.2",
            "dialogue.bondcraft.roan.normal.3",
            "dialogue.bondcraft.roan.normal.4",
            "dialogue.bondcraft.roan.normal.5"
    };
    private static final String[] NIGHT_CONVERSATIONS = {
            "dialogue.bondcraft.roan.night.1",
            "dialogue.bondcraft.roan.night.2",
            "dialogue.bondcraft.roan.night.3"
    };
    private static final String[] RAIN_CONVERSATIONS = {
            "dialogue.bondcraft.roan.rain.1",
            "dialogue.bondcraft.roan.rain.2"
    };
    /**
     * Each row holds four keys used in pairs: pair[0] and pair[1] give the first speaker and line,
     * pair[2] and pair[3] the second. Rows one and four include the Eil key and rows two and three
     * the Nagi key, which the selection loop in tryRelationshipConversation relies on to find a
     * row matching whichever partner is nearby.
     */
    private static final String[][] RELATION_CONVERSATIONS = {
            {
                    "entity.bondcraft.eil", "dialogue.bondcraft.roan.relation.1.eil",
                    "entity.bondcraft.roan", "dialogue.bondcraft.roan.relation.1.roan"
            },
            {
                    "entity.bondcraft.nagi", "dialogue.bondcraft.roan.relation.2.nagi",
                    "entity.bondcraft.roan", "dialogue.bondcraft.roan.relation.2.roan"
            },
            {
                    "entity.bondcraft.roan", "dialogue.bondcraft.roan.relation.3.roan",
                    "entity.bondcraft.nagi", "dialogue.bondcraft.roan.relation.3.nagi"
            },
            {
                    "entity.bondcraft.eil", "dialogue.bondcraft.roan.relation.4.eil",
                    "entity.bondcraft.roan", "dialogue.bondcraft.roan.relation.4.roan"
            }
    };

    /**
     * Null until setVillageCenter or method_5749 sets it. method_5652 writes it only when
     * non-null, and findShelterStandPos also uses its Y as the scan base.
     */
    private class_2338 villageCenter;
    private int conversationCooldownTicks;
    private int relationConversationCooldownTicks;
    /**
     * Set by trySpeakTo with a 60-tick window. tickConversationLookTarget keeps turning the head
     * toward the target until the window ends, or the target stops passing method_5805, changes
     * level or moves past 8 blocks.
     */
    private class_1309 conversationLookTarget;
    private int conversationLookTicks;

    /**
     * The constructor, method_5773 and method_5749 all repeat method_5684(true),
     * method_5665(DISPLAY_NAME) and method_5880(false), so those settings come back on each call
     * and after loading even if something else changed them.
     */
    public RoanEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6194 = 0;
        this.method_5971();
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // Registering the default here is required before method_5773 writes the flag or
        // isMovingForAnimation reads it.
        this.field_6011.method_12784(MOVING_FOR_ANIMATION, false);
    }

    /**
     * Lower priority numbers win when goals share a control flag, so the return goal (2) overrides
     * rain shelter (3), night watch (4) and wandering (6). Night watch and wandering never overlap
     * rain because their start checks exclude it.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new RoanReturnToVillageGoal(this));
        this.field_6201.method_6277(3, new RoanRainShelterGoal(this));
        this.field_6201.method_6277(4, new RoanNightWatchGoal(this));
        this.field_6201.method_6277(6, new RoanVillageWanderGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1361(this, EilEntity.class, 6.0F));
        this.field_6201.method_6277(8, new class_1361(this, NagiEntity.class, 6.0F));
        this.field_6201.method_6277(8, new class_1361(this, SmileRobotType1Entity.class, 6.0F));
        this.field_6201.method_6277(9, new class_1376(this));
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, MAX_HEALTH)
                .method_26868(class_5134.field_23721, 0.0D)
                .method_26868(class_5134.field_23719, MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, 0.0D)
                .method_26868(class_5134.field_23718, 0.3D)
                .method_26868(class_5134.field_23717, 18.0D);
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

    /**
     * Whatever target is offered, null is passed on, and method_5773 repeats that on every call,
     * so no target is ever kept.
     */
    @Override
    public void method_5980(class_1309 target) {
        super.method_5980(null);
    }

    @Override
    public boolean method_6121(class_1297 target) {
        return false;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only the server picks and sends a line. The result below is built from the same side
        // flag, so both sides answer.
        if (!this.method_37908().field_9236) {
            this.trySpeakTo(player);
        }
        return class_1269.method_29236(this.method_37908().field_9236);
    }

    /**
     * This and the next three overrides give a fixed answer, either false or an empty body, for
     * any source, amount or distance.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public void method_6078(class_1282 source) {
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.method_5980(null);
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);
        if (this.conversationCooldownTicks > 0) {
            this.conversationCooldownTicks--;
        }
        if (this.relationConversationCooldownTicks > 0) {
            this.relationConversationCooldownTicks--;
        }
        if (!this.method_37908().field_9236) {
            // Compares the current horizontal position with field_6014 and field_5969. A squared
            // change above 1.0E-5, about 0.0032 blocks, marks Roan as moving for the model.
            double dx = this.method_23317() - this.field_6014;
            double dz = this.method_23321() - this.field_5969;
            this.field_6011.method_12778(MOVING_FOR_ANIMATION, dx * dx + dz * dz > 1.0E-5D);
            this.tickConversationLookTarget();
            this.tryRelationshipConversation();
        }
        // Past 80 blocks horizontally (6400 squared), Roan is placed on the surface above the
        // village center column with its rotation kept. Then method_6340 is called on its
        // navigation, the same call the goals use to stop in place.
        if (!this.method_37908().field_9236 && this.villageCenter != null
                && this.method_5649(this.villageCenter.method_10263() + 0.5D, this.method_23318(), this.villageCenter.method_10260() + 0.5D) > TELEPORT_BACK_RADIUS * TELEPORT_BACK_RADIUS) {
            class_2338 home = this.findSurfaceNear(this.villageCenter);
            this.method_5808(home.method_10263() + 0.5D, home.method_10264(), home.method_10260() + 0.5D, this.method_36454(), this.method_36455());
            this.method_5942().method_6340();
        }
    }

    public boolean isMovingForAnimation() {
        return this.field_6011.method_12789(MOVING_FOR_ANIMATION);
    }

    /**
     * Stores method_10062 of the given position; a null argument throws NullPointerException here.
     */
    public void setVillageCenter(class_2338 villageCenter) {
        this.villageCenter = villageCenter.method_10062();
    }

    public class_2338 getVillageCenter() {
        return this.villageCenter;
    }

    /**
     * Roughly one call in four (method_43048(100) below 25) prefers the home spot, if it is
     * standable and method_8311 is false above it. Otherwise the three shelter spots are tried in
     * order, and the first that passes the same two checks wins.
     */
    public class_2338 getRainShelterTarget() {
        class_2338 home = this.getHomeTarget();
        if (this.method_6051().method_43048(100) < 25 && this.canUseQuietTarget(home)
                && !this.method_37908().method_8311(home.method_10084())) {
            return home;
        }
        // With no village center the entity's own block is the base, though the rain goal only
        // calls this once the center is set.
        class_2338 base = this.villageCenter != null ? this.villageCenter : this.method_24515();
        class_2338 shelterCenter = base.method_10069(MOB_SHELTER_OFFSET_X, 0, MOB_SHELTER_OFFSET_Z);
        class_2338[] targets = {
                shelterCenter.method_10069(2, 0, 0),
                shelterCenter.method_10069(2, 0, 1),
                shelterCenter.method_10069(1, 0, 0)
        };
        for (class_2338 target : targets) {
            class_2338 candidate = this.findShelterStandPos(target);
            if (this.canUseQuietTarget(candidate) && !this.method_37908().method_8311(candidate.method_10084())) {
                return candidate;
            }
        }
        // When no spot passes, the first spot's stand position is returned anyway, so callers
        // always get a position.
        return this.findShelterStandPos(shelterCenter.method_10069(2, 0, 0));
    }

    /**
     * Adds StartingVillageFallbackBuilder.ROAN_HOUSE_OFFSET to the village center, or to Roan's
     * own block if the center is unset, then scans for a stand height.
     */
    public class_2338 getHomeTarget() {
        class_2338 base = this.villageCenter != null ? this.villageCenter : this.method_24515();
        class_2338 target = base.method_10081(StartingVillageFallbackBuilder.ROAN_HOUSE_OFFSET);
        return this.findShelterStandPos(target);
    }

    public class_2338 getNightWatchTarget() {
        class_2338 base = this.villageCenter != null ? this.villageCenter : this.method_24515();
        // Values 0..14 out of 100 send Roan home, about 15%. Otherwise one of four posts around
        // the base is picked evenly and placed on the surface.
        if (this.method_6051().method_43048(100) < 15) {
            return this.getHomeTarget();
        }
        class_2338[] targets = {
                base.method_10069(12, 0, -7),
                base.method_10069(-12, 0, -6),
                base.method_10069(10, 0, 8),
                base.method_10069(-10, 0, 8)
        };
        return this.findSurfaceNear(targets[this.method_6051().method_43048(targets.length)]);
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (this.villageCenter != null) {
            tag.method_10569("BondcraftRoanVillageX", this.villageCenter.method_10263());
            tag.method_10569("BondcraftRoanVillageY", this.villageCenter.method_10264());
            tag.method_10569("BondcraftRoanVillageZ", this.villageCenter.method_10260());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // All three keys must be present; otherwise villageCenter keeps its current value, which
        // is null for a newly created entity.
        if (tag.method_10545("BondcraftRoanVillageX") && tag.method_10545("BondcraftRoanVillageY") && tag.method_10545("BondcraftRoanVillageZ")) {
            this.villageCenter = new class_2338(
                    tag.method_10550("BondcraftRoanVillageX"),
                    tag.method_10550("BondcraftRoanVillageY"),
                    tag.method_10550("BondcraftRoanVillageZ")
            );
        }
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

    /**
     * On a class_3218 level, the Y is replaced by the column height method_8624 reports for
     * field_13203. On any other level the position comes back unchanged.
     */
    private class_2338 findSurfaceNear(class_2338 pos) {
        if (this.method_37908() instanceof class_3218 serverLevel) {
            int y = serverLevel.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
            return new class_2338(pos.method_10263(), y, pos.method_10260());
        }
        return pos;
    }

    /**
     * Scans five heights in pos's column, from one below to three above the village center Y (or
     * pos's Y if there is no center), and returns the first standable one. With a center at Y 64
     * that means 63 through 67. If none passes, it falls back to findSurfaceNear.
     */
    private class_2338 findShelterStandPos(class_2338 pos) {
        int baseY = this.villageCenter != null ? this.villageCenter.method_10264() : pos.method_10264();
        for (int y = baseY - 1; y <= baseY + 3; y++) {
            class_2338 candidate = new class_2338(pos.method_10263(), y, pos.method_10260());
            if (this.canUseQuietTarget(candidate)) {
                return candidate;
            }
        }
        return this.findSurfaceNear(pos);
    }

    /**
     * A spot counts as standable when the block below fails both method_26215 and method_51176,
     * while pos and the block above it pass method_26215. That leaves two blocks of space for the
     * 1.92-tall hitbox.
     */
    private boolean canUseQuietTarget(class_2338 pos) {
        return !this.method_37908().method_8320(pos.method_10074()).method_26215()
                && !this.method_37908().method_8320(pos.method_10074()).method_51176()
                && this.method_37908().method_8320(pos).method_26215()
                && this.method_37908().method_8320(pos.method_10084()).method_26215();
    }

    /**
     * Returns false when there is no center, or when method_8311 holds above Roan's block.
     * Example: a center of (0, 64, 0) gives a shelter center of (-4, 64, 18), so Roan counts as
     * inside only at x -3 or -2 and z 18 or 19.
     */
    private boolean isInsideRainShelterArea() {
        if (this.villageCenter == null || this.method_37908().method_8311(this.method_24515().method_10084())) {
            return false;
        }
        class_2338 shelterCenter = this.villageCenter.method_10069(MOB_SHELTER_OFFSET_X, 0, MOB_SHELTER_OFFSET_Z);
        int dx = this.method_24515().method_10263() - shelterCenter.method_10263();
        int dz = this.method_24515().method_10260() - shelterCenter.method_10260();
        return dx >= 1 && dx <= 2 && dz >= 0 && dz <= 1;
    }

    /**
     * True within squared horizontal distance 2.0 of the target's center (about 1.41 blocks) with
     * method_8311 false above the target. A null target gives false.
     */
    private boolean isShelteredAtTarget(class_2338 target) {
        return target != null
                && this.method_5649(target.method_10263() + 0.5D, this.method_23318(), target.method_10260() + 0.5D) <= 2.0D
                && !this.method_37908().method_8311(target.method_10084());
    }

    /**
     * Uses Roan's own method_23320 value as the Y, with turn limits 12 and 18, which are smaller
     * than the 24 and 22 used for conversation looks.
     */
    private void lookQuietlyAt(class_2338 pos) {
        this.method_5988().method_6230(pos.method_10263() + 0.5D, this.method_23320(), pos.method_10260() + 0.5D, 12.0F, 18.0F);
    }

    private void rememberConversationLookTarget(class_1309 target) {
        this.conversationLookTarget = target;
        this.conversationLookTicks = CONVERSATION_LOOK_TICKS;
        this.method_5988().method_6226(target, 24.0F, 22.0F);
    }

    /**
     * Runs once per server-side method_5773 call after trySpeakTo sets 60 ticks, renewing the look
     * on each call until the count reaches zero.
     */
    private void tickConversationLookTarget() {
        if (this.conversationLookTicks <= 0) {
            this.conversationLookTarget = null;
            return;
        }
        // A squared distance above 64 means beyond 8 blocks. Any of these conditions ends the
        // window at once.
        if (this.conversationLookTarget == null
                || !this.conversationLookTarget.method_5805()
                || this.conversationLookTarget.method_37908() != this.method_37908()
                || this.method_5858(this.conversationLookTarget) > 64.0D) {
            this.conversationLookTarget = null;
            this.conversationLookTicks = 0;
            return;
        }
        this.conversationLookTicks--;
        this.method_5988().method_6226(this.conversationLookTarget, 24.0F, 22.0F);
    }

    /**
     * Ignored while the 80-tick cooldown runs. Rain lines take precedence over night lines, and
     * normal lines apply only when neither holds. One key is picked at random and sent to that
     * player only, with Roan's name as the speaker.
     */
    private void trySpeakTo(class_1657 player) {
        if (this.conversationCooldownTicks > 0) {
            return;
        }
        String[] lines = this.method_37908().method_8419()
                ? RAIN_CONVERSATIONS
                : this.method_37908().method_23886() ? NIGHT_CONVERSATIONS : NORMAL_CONVERSATIONS;
        String lineKey = lines[this.method_6051().method_43048(lines.length)];
        this.conversationCooldownTicks = CONVERSATION_COOLDOWN_TICKS;
        this.rememberConversationLookTarget(player);
        player.method_43496(class_2561.method_43469(
                "message.bondcraft.npc.line",
                class_2561.method_43471("entity.bondcraft.roan"),
                class_2561.method_43471(lineKey)
        ));
    }

    /**
     * Tried only on the server, when no cooldown is left, field_6012 is a multiple of 240, a
     * 1-in-12 roll succeeds and Roan's navigation reports method_6357. If the other checks pass,
     * the roll alone averages twelve checks, about 2880 ticks, between attempts.
     */
    private void tryRelationshipConversation() {
        if (!(this.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }
        if (this.relationConversationCooldownTicks > 0 || this.field_6012 % RELATION_CONVERSATION_CHECK_TICKS != 0 || this.method_6051().method_43048(12) != 0 || !this.method_5942().method_6357()) {
            return;
        }
        // A partner counts only if it passes method_5805 and its own navigation also reports
        // method_6357, the same test applied to Roan above.
        boolean nearbyEil = !serverLevel.method_8390(EilEntity.class, new class_238(this.method_24515()).method_1014(RELATION_CONVERSATION_DISTANCE), eil -> eil.method_5805() && eil.method_5942().method_6357()).isEmpty();
        boolean nearbyNagi = !serverLevel.method_8390(NagiEntity.class, new class_238(this.method_24515()).method_1014(RELATION_CONVERSATION_DISTANCE), nagi -> nagi.method_5805() && nagi.method_5942().method_6357()).isEmpty();
        if (!nearbyEil && !nearbyNagi) {
            return;
        }
        // Every server player within 24 blocks (576 squared) hears the exchange. With no such
        // player nothing is sent, and the cooldown stays at zero.
        List<class_3222> listeners = serverLevel.method_18766(player -> player.method_5858(this) <= RELATION_CONVERSATION_PLAYER_RANGE * RELATION_CONVERSATION_PLAYER_RANGE);
        if (listeners.isEmpty()) {
            return;
        }
        String[] pair;
        // Redraws until the row names a partner that was found. The early return guarantees at
        // least one was found and each row names Eil or Nagi, so the loop ends. With only Nagi
        // nearby, rows two and three match, so each draw succeeds with chance one in two.
        do {
            pair = RELATION_CONVERSATIONS[this.method_6051().method_43048(RELATION_CONVERSATIONS.length)];
        } while (!(nearbyEil && List.of(pair).contains("entity.bondcraft.eil"))
                && !(nearbyNagi && List.of(pair).contains("entity.bondcraft.nagi")));
        class_2561 first = class_2561.method_43469(
                "message.bondcraft.npc.line",
                class_2561.method_43471(pair[0]),
                class_2561.method_43471(pair[1])
        );
        class_2561 second = class_2561.method_43469(
                "message.bondcraft.npc.line",
                class_2561.method_43471(pair[2]),
                class_2561.method_43471(pair[3])
        );
        // Each listener gets both lines in order, and the 3000-tick cooldown starts only after
        // sending.
        for (class_3222 listener : listeners) {
            listener.method_43496(first);
            listener.method_43496(second);
        }
        this.relationConversationCooldownTicks = RELATION_CONVERSATION_COOLDOWN_TICKS;
    }

    /**
     * Starts when Roan is more than 30 blocks (900 squared) horizontally from the village center.
     * Each call re-aims navigation at the surface above the center at speed 0.80.
     */
    private static class RoanReturnToVillageGoal extends class_1352 {
        private final RoanEntity roan;

        private RoanReturnToVillageGoal(RoanEntity roan) {
            this.roan = roan;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            return this.roan.villageCenter != null
                    && this.roan.method_5649(this.roan.villageCenter.method_10263() + 0.5D, this.roan.method_23318(), this.roan.villageCenter.method_10260() + 0.5D) > RETURN_RADIUS * RETURN_RADIUS;
        }

        @Override
        public void method_6268() {
            class_2338 target = this.roan.findSurfaceNear(this.roan.villageCenter);
            this.roan.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, RETURN_GOAL_SPEED);
        }
    }

    /**
     * Starts when it rains and Roan is outside the shelter patch, but keeps running for the whole
     * rain, so once there Roan stays and only looks around.
     */
    private static class RoanRainShelterGoal extends class_1352 {
        private final RoanEntity roan;
        private class_2338 target;
        private int lookCooldownTicks;

        private RoanRainShelterGoal(RoanEntity roan) {
            this.roan = roan;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return this.roan.villageCenter != null
                    && this.roan.method_37908().method_8419()
                    && !this.roan.isInsideRainShelterArea();
        }

        @Override
        public boolean method_6266() {
            return this.roan.villageCenter != null && this.roan.method_37908().method_8419();
        }

        /**
         * The first look comes after 40 to 89 calls.
         */
        @Override
        public void method_6269() {
            this.target = this.roan.getRainShelterTarget();
            this.lookCooldownTicks = 40 + this.roan.method_6051().method_43048(50);
        }

        @Override
        public void method_6268() {
            // A stored target that stops being standable is replaced with a fresh pick.
            if (this.target == null || !this.roan.canUseQuietTarget(this.target)) {
                this.target = this.roan.getRainShelterTarget();
            }
            // Read as (inside the patch and within about 1.41 blocks of the target) or sheltered
            // at the target; in either case Roan stops instead of walking on.
            if (this.roan.isInsideRainShelterArea()
                    && this.roan.method_5649(this.target.method_10263() + 0.5D, this.roan.method_23318(), this.target.method_10260() + 0.5D) <= 2.0D
                    || this.roan.isShelteredAtTarget(this.target)) {
                this.roan.method_5942().method_6340();
                // Because of the post-decrement, a count of 40 fires on the 41st stationary call.
                // The next look then waits 80 to 159 calls and aims at a night watch point.
                if (this.lookCooldownTicks-- <= 0) {
                    this.lookCooldownTicks = 80 + this.roan.method_6051().method_43048(80);
                    this.roan.lookQuietlyAt(this.roan.getNightWatchTarget());
                }
                return;
            }
            this.roan.method_5942().method_6337(this.target.method_10263() + 0.5D, this.target.method_10264(), this.target.method_10260() + 0.5D, RAIN_SHELTER_GOAL_SPEED);
        }
    }

    /**
     * Runs while it is night and not raining. Each start picks a post and a first wait of 80 to
     * 219 calls.
     */
    private static class RoanNightWatchGoal extends class_1352 {
        private final RoanEntity roan;
        private class_2338 target;
        private int watchTicks;

        private RoanNightWatchGoal(RoanEntity roan) {
            this.roan = roan;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return this.roan.villageCenter != null
                    && this.roan.method_37908().method_23886()
                    && !this.roan.method_37908().method_8419();
        }

        @Override
        public boolean method_6266() {
            return this.roan.villageCenter != null
                    && this.roan.method_37908().method_23886()
                    && !this.roan.method_37908().method_8419();
        }

        @Override
        public void method_6269() {
            this.target = this.roan.getNightWatchTarget();
            this.watchTicks = 80 + this.roan.method_6051().method_43048(140);
        }

        @Override
        public void method_6268() {
            if (this.target == null) {
                this.target = this.roan.getNightWatchTarget();
            }
            // Roan walks while it is more than 2 blocks (4.0 squared) from the post horizontally.
            if (this.roan.method_5649(this.target.method_10263() + 0.5D, this.roan.method_23318(), this.target.method_10260() + 0.5D) > 4.0D) {
                this.roan.method_5942().method_6337(this.target.method_10263() + 0.5D, this.target.method_10264(), this.target.method_10260() + 0.5D, WATCH_GOAL_SPEED);
                return;
            }

            // At the post, Roan stops and looks at a point 18 blocks toward negative Z from the
            // village center. When watchTicks runs out, it picks a new post with a wait of 100 to
            // 279 calls.
            this.roan.method_5942().method_6340();
            this.roan.lookQuietlyAt(this.roan.villageCenter.method_10069(0, 0, -18));
            if (this.watchTicks-- <= 0) {
                this.target = this.roan.getNightWatchTarget();
                this.watchTicks = 100 + this.roan.method_6051().method_43048(180);
            }
        }
    }

    /**
     * Runs in dry daytime, pairing a travel timer with a pause timer. Both start at zero, so the
     * first call sends Roan off at once.
     */
    private static class RoanVillageWanderGoal extends class_1352 {
        private final RoanEntity roan;
        private int nextMoveTicks;
        private int pauseTicks;

        private RoanVillageWanderGoal(RoanEntity roan) {
            this.roan = roan;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            return this.roan.villageCenter != null
                    && !this.roan.method_37908().method_8419()
                    && !this.roan.method_37908().method_23886();
        }

        @Override
        public void method_6268() {
            // While navigation is busy, only nextMoveTicks counts down. Once it reaches zero, the
            // walk is no longer waited on and the pause starts running, so a slow trip can be cut
            // short by the next pick.
            if (!this.roan.method_5942().method_6357()) {
                this.nextMoveTicks--;
                if (this.nextMoveTicks > 0) {
                    return;
                }
            }

            if (this.pauseTicks > 0) {
                this.pauseTicks--;
                return;
            }

            class_2338 target = this.pickWatchTarget();
            this.roan.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, WANDER_GOAL_SPEED);
            // After each move, travel gets 120 to 259 calls and the pause 60 to 179 calls.
            this.nextMoveTicks = 120 + this.roan.method_6051().method_43048(140);
            this.pauseTicks = 60 + this.roan.method_6051().method_43048(120);
        }

        /**
         * Picks evenly among six fixed offsets and the home spot, one in seven each, and every
         * choice, home included, goes through findSurfaceNear.
         */
        private class_2338 pickWatchTarget() {
            class_2338 base = this.roan.villageCenter;
            class_2338[] targets = {
                    base.method_10069(13, 0, -4),
                    base.method_10069(-13, 0, -4),
                    base.method_10069(12, 0, 8),
                    base.method_10069(-12, 0, 8),
                    base.method_10069(8, 0, -11),
                    base.method_10069(-8, 0, -11),
                    this.roan.getHomeTarget()
            };
            return this.roan.findSurfaceNear(targets[this.roan.method_6051().method_43048(targets.length)]);
        }
    }
}
