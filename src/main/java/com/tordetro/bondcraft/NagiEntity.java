/*
 * Runs a non-hostile mob whose behaviour is anchored to a stored villageCenter: every custom goal
 * stays idle while that field is null, so it must be set through setVillageCenter or restored from
 * the three tag keys read in method_5749. Each tick, method_5773 clears the target, reapplies the
 * constructor's flags, updates a tracked moving flag and tops up health. When the level's
 * field_9236 is false, it also runs the look and relation-conversation timers and teleports the
 * mob back if it has strayed. Four private goal classes read villageCenter and share the entity's
 * helpers (findSurfaceNear, findShelterStandPos, canUseQuietTarget) to choose spots. The level's
 * method_8419 and method_23886 results decide which goal may start. Dialogue is sent as
 * translation keys wrapped in the "message.bondcraft.npc.line" template.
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

public class NagiEntity extends class_1314 {
    /**
     * method_18377 returns these two values for every pose argument, so the box never changes with
     * pose.
     */
    static final float HITBOX_WIDTH = 0.6F;
    static final float HITBOX_HEIGHT = 1.85F;

    /**
     * Returned by method_18394 whatever the pose and dimensions; 1.53 sits below the 1.85 box
     * height.
     */
    private static final float EYE_HEIGHT = 1.53F;

    private static final double MAX_HEALTH = 20.0D;
    private static final double MOVEMENT_SPEED = 0.25D;
    /**
     * Passed as the last argument of method_6337 by the matching goal; the return goal's 0.80 is
     * the largest of the four.
     */
    private static final double WANDER_GOAL_SPEED = 0.60D;
    private static final double NIGHT_REST_GOAL_SPEED = 0.56D;
    private static final double RAIN_SHELTER_GOAL_SPEED = 0.62D;
    private static final double RETURN_GOAL_SPEED = 0.80D;
    private static final int WANDER_RADIUS = 16;
    /**
     * Compared against squared values: the return goal starts beyond 28*28 = 784, while
     * method_5773 teleports only beyond 76*76 = 5776.
     */
    private static final int RETURN_RADIUS = 28;
    private static final int TELEPORT_BACK_RADIUS = 76;
    /**
     * Offset from villageCenter to the shelter spot shared by getRainShelterTarget,
     * isInsideSafeRainShelterArea and pickDailyTarget; for a center at (100, 64, 200) the shelter
     * center is (96, 64, 218).
     */
    private static final int MOB_SHELTER_OFFSET_X = -4;
    private static final int MOB_SHELTER_OFFSET_Z = 18;

    private static final int CONVERSATION_COOLDOWN_TICKS = 70;
    private static final int CONVERSATION_LOOK_TICKS = 60;
    /**
     * tryRelationshipConversation only rolls on ticks where field_6012 is a multiple of 200, then
     * at 1 in 10, and after a successful exchange waits 2400 ticks.
     */
    private static final int RELATION_CONVERSATION_CHECK_TICKS = 200;
    private static final int RELATION_CONVERSATION_COOLDOWN_TICKS = 2400;
    /**
     * The first value grows the search box around the entity's block; the second is squared to 576
     * before it is compared with each listener's method_5858 value.
     */
    private static final double RELATION_CONVERSATION_DISTANCE = 5.0D;
    private static final double RELATION_CONVERSATION_PLAYER_RANGE = 24.0D;

    private static final class_2561 DISPLAY_NAME = class_2561.method_43471("entity.bondcraft.nagi");

    /**
     * trySpeakTo picks one key from the chosen array with a uniform index, so any array must keep
     * at least one entry.
     */
    private static final String[] NORMAL_CONVERSATIONS = {
        "dialogue.bondcraft.nagi.normal.1",
        "dialogue.bondcraft.nagi.normal.2",
        "dialogue.bondcraft.nagi.normal.3",
        "dialogue.bondcraft.nagi.normal.4",
        "dialogue.bondcraft.nagi.normal.5",
        "dialogue.bondcraft.nagi.normal.6"
    };

    private static final String[] NIGHT_CONVERSATIONS = {
        "dialogue.bondcraft.nagi.night.1",
        "dialogue.bondcraft.nagi.night.2",
        "dialogue.bondcraft.nagi.night.3"
    };

    private static final String[] RAIN_CONVERSATIONS = {
        "dialogue.bondcraft.nagi.rain.1",
        "dialogue.bondcraft.nagi.rain.2"
    };

    /**
     * Index 0 of each pair is sent under the nagi name and index 1 under the eil name, so every
     * row needs exactly these two entries.
     */
    private static final String[][] RELATION_CONVERSATIONS = {
        {"dialogue.bondcraft.nagi.relation.1.nagi", "dialogue.bondcraft.nagi.relation.1.eil"},
        {"dialogue.bondcraft.nagi.relation.2.nagi", "dialogue.bondcraft.nagi.relation.2.eil"},
        {"dialogue.bondcraft.nagi.relation.3.nagi", "dialogue.bondcraft.nagi.relation.3.eil"},
        {"dialogue.bondcraft.nagi.relation.4.nagi", "dialogue.bondcraft.nagi.relation.4.eil"}
    };

    /**
     * Starts as false in method_5693, is written in method_5773 only when field_9236 is false, and
     * is read back by isMovingForAnimation.
     */
    private static final class_2940<Boolean> MOVING_FOR_ANIMATION =
        class_2945.method_12791(NagiEntity.class, class_2943.field_13323);

    /**
     * Null until setVillageCenter or method_5749 fills it; the target getters fall back to
     * method_24515 while it is null.
     */
    private class_2338 villageCenter;
    /**
     * Counted down in method_5773 on every side; trySpeakTo does nothing while it is above zero.
     */
    private int conversationCooldownTicks;
    private int relationConversationCooldownTicks;
    /**
     * Paired with conversationLookTicks: rememberConversationLookTarget sets both, and
     * tickConversationLookTarget drops the target when the count runs out.
     */
    private class_1309 conversationLookTarget;
    private int conversationLookTicks;

    /**
     * The last four calls are repeated at the end of method_5749, and three of them on every
     * method_5773 tick, so the state they set is reapplied after loading and each tick.
     */
    public NagiEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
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
        // Registers the tracked flag with false beside the entries the super call sets up; the
        // flag must exist here before method_5773 writes it.
        this.field_6011.method_12784(MOVING_FOR_ANIMATION, false);
    }

    @Override
    protected void method_5959() {
        // Return (2), rain (3), night (4) and wander (5) all claim flag field_18405, and the rain
        // and night goals also claim field_18406.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new NagiReturnToVillageGoal(this));
        this.field_6201.method_6277(3, new NagiRainShelterGoal(this));
        this.field_6201.method_6277(4, new NagiNightRestGoal(this));
        this.field_6201.method_6277(5, new NagiVillageWanderGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 6.5F));
        this.field_6201.method_6277(8, new class_1361(this, EilEntity.class, 6.0F));
        this.field_6201.method_6277(8, new class_1361(this, SmileRobotType1Entity.class, 6.0F));
        this.field_6201.method_6277(9, new class_1376(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from class_1308.method_26828 and overrides six attributes, setting health to 20
        // and speed to 0.25 and setting two others to zero.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, MAX_HEALTH)
                .method_26868(class_5134.field_23721, 0.0D)
                .method_26868(class_5134.field_23719, MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, 0.0D)
                .method_26868(class_5134.field_23718, 0.25D)
                .method_26868(class_5134.field_23717, 14.0D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Returns false for any distance value.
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
        // Rejects every target passed in.
        return false;
    }

    // Never keeps an attack target, whatever is passed in.
    @Override
    public void method_5980(class_1309 target) {
        super.method_5980(null);
    }

    @Override
    public boolean method_6121(class_1297 target) {
        // Returns false for any target, so no hit is ever reported.
        return false;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // A line is sent only when field_9236 is false; the same flag then goes to method_29236 to
        // build the result.
        if (!this.method_37908().field_9236) {
            this.trySpeakTo(player);
        }

        return class_1269.method_29236(this.method_37908().field_9236);
    }

    // Ignores all damage: restores full health and stops moving.
    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        this.method_6033(this.method_6063());
        this.method_5980(null);
        // After health is reset and the target cleared, the navigator's method_6340 halts any
        // current path, and returning false reports the hit as not taken.
        this.method_5942().method_6340();
        return false;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // Only resets health to the method_6063 value; the damage source is not used.
        this.method_6033(this.method_6063());
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Returns false for every fall distance and multiplier.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Runs after super.method_5773, so anything the super tick changed about the target or
        // flags is overwritten on the same tick.
        this.method_5980(null);
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);

        // Both cooldowns count down on every side and stop at zero, so they never go negative.
        if (this.conversationCooldownTicks > 0) {
            this.conversationCooldownTicks--;
        }

        if (this.relationConversationCooldownTicks > 0) {
            this.relationConversationCooldownTicks--;
        }

        if (!this.method_37908().field_9236) {
            // Squared horizontal step since field_6014 and field_5969; the 0.00001 threshold means
            // a step of about 0.0032 blocks counts as moving, e.g. dx = 0.004, dz = 0 gives
            // 0.000016.
            double dx = this.method_23317() - this.field_6014;
            double dz = this.method_23321() - this.field_5969;
            boolean moving = dx * dx + dz * dz > 0.00001D;

            this.field_6011.method_12778(MOVING_FOR_ANIMATION, moving);

            if (this.method_6032() < this.method_6063()) {
                this.method_6033(this.method_6063());
            }

            // The relation check comes second, so on a tick where both aim the head, its
            // method_6226 call is the later one.
            this.tickConversationLookTarget();
            this.tryRelationshipConversation();
        }

        // Teleport back to the village when strayed too far away.
        if (!this.method_37908().field_9236
            && this.villageCenter != null
            && this.method_5649(
                this.villageCenter.method_10263() + 0.5D,
                this.method_23318(),
                this.villageCenter.method_10260() + 0.5D
            ) > TELEPORT_BACK_RADIUS * TELEPORT_BACK_RADIUS) {
            // The teleport keeps the center's x and z and the current yaw and pitch; the y comes
            // from findSurfaceNear, and the move is made only when field_9236 is false.
            class_2338 home = this.findSurfaceNear(this.villageCenter);
            this.method_5808(
                home.method_10263() + 0.5D,
                home.method_10264(),
                home.method_10260() + 0.5D,
                this.method_36454(),
                this.method_36455()
            );
            this.method_5942().method_6340();
        }
    }

    public boolean isMovingForAnimation() {
        // Reads the value that method_5773 writes into field_6011.
        return this.field_6011.method_12789(MOVING_FOR_ANIMATION);
    }

    public void setVillageCenter(class_2338 villageCenter) {
        // A null argument throws NullPointerException, since method_10062 is called on it.
        this.villageCenter = villageCenter.method_10062();
    }

    public class_2338 getNightRestTarget() {
        // With center (100, 64, 200), the rest column is (99, 201), and its y comes from
        // findSurfaceNear.
        class_2338 base = this.villageCenter != null ? this.villageCenter : this.method_24515();
        return this.findSurfaceNear(base.method_10069(-1, 0, 1));
    }

    public class_2338 getHomeTarget() {
        class_2338 base = this.villageCenter != null ? this.villageCenter : this.method_24515();
        // Adds StartingVillageFallbackBuilder.NAGI_HOUSE_OFFSET to the base and then searches
        // heights near villageCenter's y through findShelterStandPos.
        return this.findShelterStandPos(base.method_10081(StartingVillageFallbackBuilder.NAGI_HOUSE_OFFSET));
    }

    public class_2338 getRainShelterTarget() {
        class_2338 home = this.getHomeTarget();

        // Takes the home spot 45 times in 100 when it passes canUseQuietTarget and method_8311 is
        // false for the block above it.
        if (this.method_6051().method_43048(100) < 45
            && this.canUseQuietTarget(home)
            && !this.method_37908().method_8311(home.method_10084())) {
            return home;
        }

        class_2338 base = this.villageCenter != null ? this.villageCenter : this.method_24515();
        class_2338 shelterCenter = base.method_10069(MOB_SHELTER_OFFSET_X, 0, MOB_SHELTER_OFFSET_Z);
        // Both offsets land on z + 1 and x + 0 or x + 1 from the shelter center, which are exactly
        // the columns isInsideSafeRainShelterArea accepts; e.g. shelter center (96, 218) gives
        // (97, 219) and then (96, 219).
        int[][] shelterOffsets = {
            {1, 0, 1},
            {0, 0, 1}
        };

        for (int i = 0; i < shelterOffsets.length; i++) {
            int[] offset = shelterOffsets[i];
            class_2338 candidate = this.findShelterStandPos(shelterCenter.method_10069(offset[0], offset[1], offset[2]));

            if (this.canUseQuietTarget(candidate)
                && !this.method_37908().method_8311(candidate.method_10084())
                && !this.isTooCloseToOtherShelteringNpc(candidate)) {
                return candidate;
            }
        }

        // If both candidates fail, the first column is returned anyway, even if it is blocked or
        // taken.
        return this.findShelterStandPos(shelterCenter.method_10069(1, 0, 1));
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);

        // The keys are written only when a center exists; method_5749 needs all three, so an
        // entity saved without one loads with villageCenter still null.
        if (this.villageCenter != null) {
            tag.method_10569("BondcraftNagiVillageX", this.villageCenter.method_10263());
            tag.method_10569("BondcraftNagiVillageY", this.villageCenter.method_10264());
            tag.method_10569("BondcraftNagiVillageZ", this.villageCenter.method_10260());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);

        if (tag.method_10545("BondcraftNagiVillageX")
            && tag.method_10545("BondcraftNagiVillageY")
            && tag.method_10545("BondcraftNagiVillageZ")) {
            this.villageCenter = new class_2338(
                tag.method_10550("BondcraftNagiVillageX"),
                tag.method_10550("BondcraftNagiVillageY"),
                tag.method_10550("BondcraftNagiVillageZ")
            );
        }

        this.method_5971();
        this.method_5684(true);
        this.method_5665(DISPLAY_NAME);
        this.method_5880(false);
    }

    @Override
    protected class_3414 method_5994() {
        // All three sound hooks return null.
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
        // Only a class_3218 level has y replaced, using method_8624 with heightmap field_13203 at
        // the same x and z; on any other level pos comes back unchanged.
        if (this.method_37908() instanceof class_3218 serverLevel) {
            int y = serverLevel.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
            return new class_2338(pos.method_10263(), y, pos.method_10260());
        }

        return pos;
    }

    // Searches a few blocks around the village height for a free standing spot.
    private class_2338 findShelterStandPos(class_2338 pos) {
        // The scan uses the village's y when known, not pos's: a baseY of 64 tries y 63 through 67
        // in order and returns the lowest that passes canUseQuietTarget, otherwise falling back to
        // findSurfaceNear.
        int baseY = this.villageCenter != null ? this.villageCenter.method_10264() : pos.method_10264();

        for (int y = baseY - 1; y <= baseY + 3; y++) {
            class_2338 candidate = new class_2338(pos.method_10263(), y, pos.method_10260());

            if (this.canUseQuietTarget(candidate)) {
                return candidate;
            }
        }

        return this.findSurfaceNear(pos);
    }

    // Solid, non-liquid floor with two free blocks above it.
    private boolean canUseQuietTarget(class_2338 pos) {
        // pos is the standing block: the block below must fail both method_26215 and method_51176,
        // while pos and the block above must both pass method_26215.
        return !this.method_37908().method_8320(pos.method_10074()).method_26215()
            && !this.method_37908().method_8320(pos.method_10074()).method_51176()
            && this.method_37908().method_8320(pos).method_26215()
            && this.method_37908().method_8320(pos.method_10084()).method_26215();
    }

    private boolean isInsideSafeRainShelterArea() {
        // Returns false with no center, or when method_8311 is true for the block above the
        // entity.
        if (this.villageCenter == null || this.method_37908().method_8311(this.method_24515().method_10084())) {
            return false;
        }

        class_2338 shelterCenter = this.villageCenter.method_10069(MOB_SHELTER_OFFSET_X, 0, MOB_SHELTER_OFFSET_Z);
        int dx = this.method_24515().method_10263() - shelterCenter.method_10263();
        int dz = this.method_24515().method_10260() - shelterCenter.method_10260();
        // Only x offsets 0 and 1 at z offset exactly 1 from the shelter center pass, and y is
        // ignored; with shelter center (96, 218), block (97, 219) passes and (98, 219) fails.
        return dx >= 0 && dx <= 1 && dz == 1;
    }

    private boolean isNearRainShelterTarget(class_2338 target) {
        // The target is approached at the entity's own y, so only horizontal offset matters, and
        // the threshold of 1.8 is tighter than the 2.0 in isShelteredAtTarget.
        return target != null
            && this.method_5649(target.method_10263() + 0.5D, this.method_23318(), target.method_10260() + 0.5D) <= 1.8D;
    }

    private boolean isShelteredAtTarget(class_2338 target) {
        // Unlike isNearRainShelterTarget, this one also requires method_8311 to be false for the
        // block above the target.
        return target != null
            && this.method_5649(target.method_10263() + 0.5D, this.method_23318(), target.method_10260() + 0.5D) <= 2.0D
            && !this.method_37908().method_8311(target.method_10084());
    }

    private boolean isTooCloseToOtherShelteringNpc(class_2338 pos) {
        // Looks for an EilEntity that passes method_5805 in a box grown 1.75 around pos and whose
        // method_5649 value to pos's column is below 5.75; one match is enough to reject the spot.
        return this.method_37908()
            .method_8390(
                EilEntity.class,
                new class_238(pos).method_1014(1.75D),
                eil -> eil.method_5805()
                    && eil.method_5649(pos.method_10263() + 0.5D, eil.method_23318(), pos.method_10260() + 0.5D) < 5.75D
            )
            .size() > 0;
    }

    private void lookQuietlyAt(class_2338 pos) {
        // Aims at the column's center at the entity's own method_23320 height, so the gaze stays
        // level rather than dropping to the floor.
        this.method_5988().method_6230(pos.method_10263() + 0.5D, this.method_23320(), pos.method_10260() + 0.5D, 12.0F, 20.0F);
    }

    private void rememberConversationLookTarget(class_1309 target) {
        this.conversationLookTarget = target;
        // Restarts the 60-tick count on every call, so speaking again extends the look.
        this.conversationLookTicks = CONVERSATION_LOOK_TICKS;
        this.method_5988().method_6226(target, 26.0F, 26.0F);
    }

    private void tickConversationLookTarget() {
        // The target is dropped when the count has run out, or when it is null, fails method_5805,
        // is in another level or has a method_5858 value above 64.
        if (this.conversationLookTicks <= 0) {
            this.conversationLookTarget = null;
            return;
        }

        if (this.conversationLookTarget == null
            || !this.conversationLookTarget.method_5805()
            || this.conversationLookTarget.method_37908() != this.method_37908()
            || this.method_5858(this.conversationLookTarget) > 64.0D) {
            this.conversationLookTarget = null;
            this.conversationLookTicks = 0;
            return;
        }

        // Each valid tick spends one count and reissues the look, so the gaze is held for up to 60
        // ticks.
        this.conversationLookTicks--;
        this.method_5988().method_6226(this.conversationLookTarget, 26.0F, 26.0F);
    }

    private void trySpeakTo(class_1657 player) {
        // The 70-tick cooldown outlasts the 60-tick look, so a new line cannot start while the
        // previous look is still running.
        if (this.conversationCooldownTicks > 0) {
            return;
        }

        // method_8419 is checked before method_23886, so when both are true the rain lines win.
        String[] lines = this.method_37908().method_8419()
            ? RAIN_CONVERSATIONS
            : this.method_37908().method_23886()
                ? NIGHT_CONVERSATIONS
                : NORMAL_CONVERSATIONS;
        String lineKey = lines[this.method_6051().method_43048(lines.length)];
        // The cooldown is set before the message is sent, so a second interaction on the same tick
        // is refused.
        this.conversationCooldownTicks = CONVERSATION_COOLDOWN_TICKS;
        this.rememberConversationLookTarget(player);
        player.method_43496(class_2561.method_43469(
            "message.bondcraft.npc.line",
            class_2561.method_43471("entity.bondcraft.nagi"),
            class_2561.method_43471(lineKey)
        ));
    }

    private void tryRelationshipConversation() {
        // Any level that is not a class_3218 makes it return at once.
        if (!(this.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        // On average one success per ten checks, which is about every 2000 ticks; failed checks
        // leave the cooldown at zero, so the next try comes 200 ticks later.
        if (this.relationConversationCooldownTicks > 0
            || this.field_6012 % RELATION_CONVERSATION_CHECK_TICKS != 0
            || this.method_6051().method_43048(10) != 0) {
            return;
        }

        List<EilEntity> nearbyEils = serverLevel.method_8390(
            EilEntity.class,
            new class_238(this.method_24515()).method_1014(RELATION_CONVERSATION_DISTANCE),
            class_1309::method_5805
        );

        if (nearbyEils.isEmpty()) {
            return;
        }

        // The first entity in the returned list is taken; no sorting by distance happens here.
        EilEntity eil = nearbyEils.get(0);

        // Both navigators must report method_6357 as true, so a moving partner blocks the
        // exchange.
        if (!this.method_5942().method_6357() || !eil.method_5942().method_6357()) {
            return;
        }

        List<class_3222> listeners = serverLevel.method_18766(
            player -> player.method_5858(this) <= RELATION_CONVERSATION_PLAYER_RANGE * RELATION_CONVERSATION_PLAYER_RANGE
        );

        if (listeners.isEmpty()) {
            return;
        }

        String[] pair = RELATION_CONVERSATIONS[this.method_6051().method_43048(RELATION_CONVERSATIONS.length)];
        class_2561 nagiLine = class_2561.method_43469(
            "message.bondcraft.npc.line",
            class_2561.method_43471("entity.bondcraft.nagi"),
            class_2561.method_43471(pair[0])
        );
        class_2561 eilLine = class_2561.method_43469(
            "message.bondcraft.npc.line",
            class_2561.method_43471("entity.bondcraft.eil"),
            class_2561.method_43471(pair[1])
        );

        // Each listener gets the nagi line first and then the eil line, in a fixed order.
        for (class_3222 listener : listeners) {
            listener.method_43496(nagiLine);
            listener.method_43496(eilLine);
        }

        this.method_5988().method_6226(eil, 18.0F, 18.0F);
        eil.method_5988().method_6226(this, 18.0F, 18.0F);
        // The 2400-tick cooldown is set only after lines were actually sent.
        this.relationConversationCooldownTicks = RELATION_CONVERSATION_COOLDOWN_TICKS;
    }

    /**
     * Starts when the entity is more than 784 (28 squared) from the center column, and claims only
     * field_18405.
     */
    private static class NagiReturnToVillageGoal extends class_1352 {
        private final NagiEntity nagi;

        private NagiReturnToVillageGoal(NagiEntity nagi) {
            this.nagi = nagi;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            return this.nagi.villageCenter != null
                && this.nagi.method_5649(
                    this.nagi.villageCenter.method_10263() + 0.5D,
                    this.nagi.method_23318(),
                    this.nagi.villageCenter.method_10260() + 0.5D
                ) > RETURN_RADIUS * RETURN_RADIUS;
        }

        @Override
        public void method_6268() {
            // Recomputes the surface target and calls method_6337 again on every tick it runs.
            class_2338 target = this.nagi.findSurfaceNear(this.nagi.villageCenter);
            this.nagi.method_5942().method_6337(
                target.method_10263() + 0.5D,
                target.method_10264(),
                target.method_10260() + 0.5D,
                RETURN_GOAL_SPEED
            );
        }
    }

    /**
     * Keeps going through rest conditions even once it arrives; pauseTicks is refilled from 90 to
     * 239 whenever it hits zero near the target.
     */
    private static class NagiNightRestGoal extends class_1352 {
        private final NagiEntity nagi;
        private class_2338 target;
        private int pauseTicks;

        private NagiNightRestGoal(NagiEntity nagi) {
            this.nagi = nagi;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (this.nagi.villageCenter == null || !this.nagi.method_37908().method_23886() || this.nagi.method_37908().method_8419()) {
                return false;
            }

            class_2338 target = this.nagi.getNightRestTarget();
            // Starts when more than 3.0 from the rest spot, or otherwise at 1 in 130, so a mob
            // already at the spot rarely starts the goal again.
            return this.nagi.method_5649(target.method_10263() + 0.5D, this.nagi.method_23318(), target.method_10260() + 0.5D) > 3.0D
                || this.nagi.method_6051().method_43048(130) == 0;
        }

        @Override
        public boolean method_6266() {
            // Unlike method_6264, there is no distance test here, so it keeps running while
            // method_23886 stays true and method_8419 stays false.
            return this.nagi.villageCenter != null && this.nagi.method_37908().method_23886() && !this.nagi.method_37908().method_8419();
        }

        @Override
        public void method_6269() {
            // Heads home 35 times in 100; otherwise it goes to the night-rest spot.
            this.target = this.nagi.method_6051().method_43048(100) < 35
                ? this.nagi.getHomeTarget()
                : this.nagi.getNightRestTarget();
            this.pauseTicks = 0;
        }

        @Override
        public void method_6268() {
            // A target that no longer passes canUseQuietTarget is swapped for the night-rest spot
            // rather than rerolled.
            if (this.target == null || !this.nagi.canUseQuietTarget(this.target)) {
                this.target = this.nagi.getNightRestTarget();
            }

            class_2338 target = this.target;

            // Within 4.0 it stops, waits and looks at the spot instead of pathing, which avoids
            // reissuing method_6337 at the goal.
            if (this.nagi.method_5649(target.method_10263() + 0.5D, this.nagi.method_23318(), target.method_10260() + 0.5D) <= 4.0D) {
                this.nagi.method_5942().method_6340();

                if (this.pauseTicks <= 0) {
                    this.pauseTicks = 90 + this.nagi.method_6051().method_43048(150);
                }

                this.pauseTicks--;
                this.nagi.lookQuietlyAt(target);
                return;
            }

            this.nagi.method_5942().method_6337(
                target.method_10263() + 0.5D,
                target.method_10264(),
                target.method_10260() + 0.5D,
                NIGHT_REST_GOAL_SPEED
            );
        }
    }

    private static class NagiRainShelterGoal extends class_1352 {
        private final NagiEntity nagi;
        private class_2338 target;
        private int waitTicks;
        private int lookCooldownTicks;

        private NagiRainShelterGoal(NagiEntity nagi) {
            this.nagi = nagi;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Starts only while method_8419 holds and the entity is outside the columns accepted
            // by isInsideSafeRainShelterArea; it continues afterwards regardless of position.
            return this.nagi.villageCenter != null
                && this.nagi.method_37908().method_8419()
                && !this.nagi.isInsideSafeRainShelterArea();
        }

        @Override
        public boolean method_6266() {
            return this.nagi.villageCenter != null && this.nagi.method_37908().method_8419();
        }

        @Override
        public void method_6269() {
            this.target = this.nagi.getRainShelterTarget();
            this.waitTicks = 0;
            // The first look comes after 30 to 69 ticks, and later looks come every 60 to 119.
            this.lookCooldownTicks = 30 + this.nagi.method_6051().method_43048(40);
        }

        @Override
        public void method_6268() {
            // The target is replaced when it fails canUseQuietTarget or an EilEntity is close to
            // it.
            if (this.target == null
                || !this.nagi.canUseQuietTarget(this.target)
                || this.nagi.isTooCloseToOtherShelteringNpc(this.target)) {
                this.target = this.nagi.getRainShelterTarget();
            }

            // && binds tighter than ||: the entity counts as settled when it is inside the shelter
            // columns and within 1.8, or when isShelteredAtTarget holds on its own.
            if (this.nagi.isInsideSafeRainShelterArea() && this.nagi.isNearRainShelterTarget(this.target)
                || this.nagi.isShelteredAtTarget(this.target)) {
                this.nagi.method_5942().method_6340();

                if (this.waitTicks <= 0) {
                    // waitTicks is refilled with 100 to 239 each time it reaches zero while
                    // settled.
                    this.waitTicks = 100 + this.nagi.method_6051().method_43048(140);
                }

                this.waitTicks--;

                if (this.lookCooldownTicks <= 0) {
                    this.lookCooldownTicks = 60 + this.nagi.method_6051().method_43048(60);
                    this.nagi.lookQuietlyAt(this.target);
                } else {
                    this.lookCooldownTicks--;
                }

                return;
            }

            this.nagi.method_5942().method_6337(
                this.target.method_10263() + 0.5D,
                this.target.method_10264(),
                this.target.method_10260() + 0.5D,
                RAIN_SHELTER_GOAL_SPEED
            );
        }
    }

    /**
     * Starts only with a center while method_23886 and method_8419 are both false, and claims
     * field_18405 alone.
     */
    private static class NagiVillageWanderGoal extends class_1352 {
        private final NagiEntity nagi;
        private int nextMoveTicks;
        private int pauseTicks;

        private NagiVillageWanderGoal(NagiEntity nagi) {
            this.nagi = nagi;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            return this.nagi.villageCenter != null && !this.nagi.method_37908().method_23886() && !this.nagi.method_37908().method_8419();
        }

        @Override
        public void method_6268() {
            // While method_6357 is false, a new spot is picked only after nextMoveTicks reaches
            // zero, which cuts off long routes; while it is true, pauseTicks must first run down.
            if (!this.nagi.method_5942().method_6357()) {
                this.nextMoveTicks--;

                if (this.nextMoveTicks > 0) {
                    return;
                }
            } else if (this.pauseTicks > 0) {
                this.pauseTicks--;
                return;
            }

            // Both counters are reset before picking, so even when the chosen spot is rejected the
            // next attempt waits a full pause.
            this.nextMoveTicks = 140 + this.nagi.method_6051().method_43048(150);
            this.pauseTicks = 50 + this.nagi.method_6051().method_43048(100);
            class_2338 target = this.pickDailyTarget();

            if (!this.nagi.canUseQuietTarget(target)) {
                this.nagi.method_5942().method_6340();
                return;
            }

            this.nagi.method_5942().method_6337(
                target.method_10263() + 0.5D,
                target.method_10264(),
                target.method_10260() + 0.5D,
                WANDER_GOAL_SPEED
            );
        }

        // Weighted choice between a few fixed village spots and a random point around the center.
        private class_2338 pickDailyTarget() {
            // The roll bands are 0–44 (45%), 45–61 (17%), 62–77 (16%), 78–90 (13%) and 91–99 (9%);
            // villageCenter is not checked here because method_6264 required it.
            int roll = this.nagi.method_6051().method_43048(100);
            class_2338 base = this.nagi.villageCenter;

            if (roll < 45) {
                // Offsets x -10 to -6 and z 8 to 12 from the center, using two independent 0–4
                // rolls.
                return this.nagi.findSurfaceNear(base.method_10069(-10 + this.nagi.method_6051().method_43048(5), 0, 8 + this.nagi.method_6051().method_43048(5)));
            }

            if (roll < 62) {
                return this.nagi.getHomeTarget();
            }

            if (roll < 78) {
                // The x offset runs from -5 to -3 and z from 18 to 20, a 3 by 3 patch around the
                // shelter center.
                int x = MOB_SHELTER_OFFSET_X + this.nagi.method_6051().method_43048(3) - 1;
                int z = MOB_SHELTER_OFFSET_Z + this.nagi.method_6051().method_43048(3);
                return this.nagi.findSurfaceNear(base.method_10069(x, 0, z));
            }

            if (roll < 91) {
                // Offsets x -1 to 1 and z 1 to 3, close to the night-rest column at (-1, 1).
                return this.nagi.findSurfaceNear(base.method_10069(-1 + this.nagi.method_6051().method_43048(3), 0, 1 + this.nagi.method_6051().method_43048(3)));
            }

            double angle = this.nagi.method_6051().method_43058() * Math.PI * 2.0D;
            // The radius is 4 plus 12 times the method_43058 value; e.g. angle 0 with radius 10
            // gives center x + 10 and center z + 0, and the y comes from findSurfaceNear.
            double radius = 4.0D + this.nagi.method_6051().method_43058() * 12.0D;
            int x = base.method_10263() + (int) Math.round(Math.cos(angle) * radius);
            int z = base.method_10260() + (int) Math.round(Math.sin(angle) * radius);
            return this.nagi.findSurfaceNear(new class_2338(x, base.method_10264(), z));
        }
    }
}
