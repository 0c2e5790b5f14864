/*
 * Decides when tamed downable mobs may fight or be chosen as targets, and wipes their combat state
 * when they may not. Status checks read the downed and recovering flags of BondDownable and the
 * tamed flag of BondTameable. A countdown keyed by entity UUID extends the block past recovery:
 * startCombatReenableCooldown seeds it, tickCombatReenableCooldown lowers it once per call, and
 * isCombatReenableCoolingDown reads it. isCombatDisabledGoal lets goal code ask, through
 * reflection, whether any entity a goal holds is blocked. All state sits in static concurrent maps
 * shared by every caller.
 */
package com.tordetro.bondcraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Central rules for preventing downed tameables from becoming combat objects.
 */
public final class BondDownedTargeting {
    private static final int POST_RECOVERY_COMBAT_COOLDOWN_TICKS = 100; // 5s after recovery.
    /**
     * Per goal class, the non-static fields typed class_1309 or a subtype, collected once across
     * the whole superclass chain and reused for every goal of that class.
     */
    private static final Map<Class<?>, Field[]> GOAL_MOB_FIELDS = new ConcurrentHashMap<>();

    private static final Map<String, Long> LAST_LOG_TICK_BY_KEY = new ConcurrentHashMap<>();

    /**
     * Remaining ticks per entity UUID; an absent key reads as 0, and only
     * tickCombatReenableCooldown removes entries.
     */
    private static final Map<UUID, Integer> COMBAT_REENABLE_COOLDOWNS = new ConcurrentHashMap<>();

    private static final long LOG_REPEAT_INTERVAL_TICKS = 40L;

    private BondDownedTargeting() {
    }

    public static boolean isDownedTarget(class_1309 target) {
        return target instanceof BondDownable downable && downable.bondcraft$isDowned();
    }

    public static boolean isCombatDisabled(class_1309 entity) {
        return isCombatDisabledForBondMob(entity);
    }

    /**
     * Requires tamed: an untamed downable mob that is downed still counts as able to fight.
     * Recovering blocks combat just as downed does.
     */
    public static boolean isCombatDisabledForBondMob(class_1309 entity) {
        return entity instanceof BondTameable tameable
                && tameable.bondcraft$isTamed()
                && entity instanceof BondDownable downable
                && (downable.bondcraft$isDowned() || downable.bondcraft$isRecovering());
    }

    /**
     * Broader than isCombatDisabledForBondMob: it also blocks during the post-recovery countdown
     * and whenever BondStayMode.blocksTargeting says so.
     */
    public static boolean isTargetingDisabledForBondMob(class_1309 entity) {
        return isCombatDisabledForBondMob(entity)
                || isCombatReenableCoolingDown(entity)
                || BondStayMode.blocksTargeting(entity);
    }

    public static boolean canUseTargetForBondMob(class_1309 entity, class_1309 target) {
        return !isTargetingDisabledForBondMob(entity);
    }

    public static boolean isCombatReenableCoolingDown(class_1309 entity) {
        return entity instanceof BondTameable tameable
                && tameable.bondcraft$isTamed()
                && COMBAT_REENABLE_COOLDOWNS.getOrDefault(entity.method_5667(), 0) > 0;
    }

    /**
     * Restarts at 100 even if a countdown is already running, then clears combat state at once.
     * Non-tameables, untamed mobs and entities whose world has field_9236 set are skipped.
     */
    public static void startCombatReenableCooldown(class_1309 entity) {
        if (!(entity instanceof BondTameable tameable) || !tameable.bondcraft$isTamed() || entity.method_37908().field_9236) {
            return;
        }

        COMBAT_REENABLE_COOLDOWNS.put(entity.method_5667(), POST_RECOVERY_COMBAT_COOLDOWN_TICKS);
        clearCombatState(entity);
    }

    /**
     * Counts down the post-recovery cooldown, keeping targets cleared until it runs out.
     */
    public static void tickCombatReenableCooldown(class_1309 entity) {
        UUID id = entity.method_5667();
        Integer cooldown = COMBAT_REENABLE_COOLDOWNS.get(id);
        if (cooldown == null) {
            return;
        }

        // Downed or recovering again drops the countdown, because that state blocks combat by
        // itself; a later recovery needs a fresh start.
        if (isCombatDisabledForBondMob(entity)) {
            COMBAT_REENABLE_COOLDOWNS.remove(id);
            return;
        }

        // From 100, calls see 100..2 and store 99..1; the hundredth call sees 1 and falls through
        // to removal. If method_31481 or method_5805 fails, the countdown ends at once, and
        // targeting is still cleared on that call.
        if (cooldown > 1 && !entity.method_31481() && entity.method_5805()) {
            COMBAT_REENABLE_COOLDOWNS.put(id, cooldown - 1);
            clearTargetingState(entity);
            return;
        }

        COMBAT_REENABLE_COOLDOWNS.remove(id);
        clearTargetingState(entity);
    }

    /**
     * Tamed status isn't checked here: any downed or recovering BondDownable, or any
     * BondPartyManager reserve, is off limits. Null is never unavailable.
     */
    public static boolean isUnavailableTarget(class_1309 target) {
        return target != null
                && (BondPartyManager.isReserve(target)
                || (target instanceof BondDownable downable && (downable.bondcraft$isDowned() || downable.bondcraft$isRecovering())));
    }

    /**
     * Because it uses isUnavailableTarget, this also drops reserve and recovering targets, not
     * only downed ones.
     */
    public static void clearDownedTarget(class_1308 mob) {
        class_1309 target = mob.method_5968();
        if (target != null && isUnavailableTarget(target)) {
            logDisabledAction(mob, "clear_unavailable_target", target, null);
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
    }

    /**
     * For class_1308 mobs, the move and look calls run only when combat isn't disabled, as on the
     * cooldown-start path. Velocity keeps its field_1351 part and zeroes the other two.
     */
    public static void clearCombatState(class_1309 entity) {
        clearTargetingState(entity);
        if (entity instanceof class_1308 mob) {
            mob.method_5942().method_6340();
            if (!isCombatDisabledForBondMob(entity)) {
                mob.method_5962().method_6239(mob.method_23317(), mob.method_23318(), mob.method_23321(), 0.0D);
                mob.method_5988().method_35111(mob);
            }
            mob.method_18800(0.0D, mob.method_18798().field_1351, 0.0D);
        }
    }

    /**
     * Unlike clearCombatState, this leaves navigation, movement and velocity alone, so the
     * countdown can clear it every tick.
     */
    public static void clearTargetingState(class_1309 entity) {
        entity.method_6021();
        entity.method_6015(null);
        entity.method_6114(null);
        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
        }
    }

    /**
     * Captures the whole stack on each call. Returns true if any frame is in
     * BondSafeRespawnManager, in any method, or is BondManagerNetworking.moveNearOwner.
     */
    public static boolean isAllowedDisabledTeleport() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.equals(BondSafeRespawnManager.class.getName())
                    || (className.equals(BondManagerNetworking.class.getName())
                    && element.getMethodName().equals("moveNearOwner"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCombatDisabledGoal(class_1352 goal) {
        if (goal == null) {
            return false;
        }

        // The first matching field decides. Null values, non-class_1309 values and reads that
        // throw IllegalAccessException are skipped. Any entity-typed field counts, whether it
        // holds the goal's own mob or its target. A match also clears state before true is
        // returned.
        for (Field field : GOAL_MOB_FIELDS.computeIfAbsent(goal.getClass(), BondDownedTargeting::collectGoalMobFields)) {
            try {
                Object value = field.get(goal);
                if (value instanceof class_1309 livingEntity && isCombatDisabled(livingEntity)) {
                    clearCombatState(livingEntity);
                    return true;
                }
                // During the countdown only goals with combat-looking class names stop; for
                // example, MeleeAttackGoal matches on attack.
                if (value instanceof class_1309 livingEntity
                        && isCombatReenableCoolingDown(livingEntity)
                        && isCombatOrTargetGoal(goal)) {
                    clearTargetingState(livingEntity);
                    return true;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return false;
    }

    private static Field[] collectGoalMobFields(Class<?> goalClass) {
        return collectGoalMobFields(goalClass, new ArrayList<>()).toArray(new Field[0]);
    }

    private static List<Field> collectGoalMobFields(Class<?> goalClass, List<Field> fields) {
        // Stops at Object or a null superclass, so fields from every class up the chain are
        // gathered, subclass fields first.
        if (goalClass == null || goalClass == Object.class) {
            return fields;
        }

        Arrays.stream(goalClass.getDeclaredFields())
                .filter(field -> !Modifier.isStatic(field.getModifiers()))
                .filter(field -> class_1309.class.isAssignableFrom(field.getType()))
                .forEach(field -> {
                    field.setAccessible(true);
                    fields.add(field);
                });
        return collectGoalMobFields(goalClass.getSuperclass(), fields);
    }

    // Guesses from the class name whether the goal drives combat or targeting.
    private static boolean isCombatOrTargetGoal(class_1352 goal) {
        // Locale.ROOT keeps matching independent of the default locale. The name includes the
        // package, so a package segment can match too.
        String className = goal.getClass().getName().toLowerCase(Locale.ROOT);
        return className.contains(".target.")
                || className.contains("target")
                || className.contains("attack")
                || className.contains("melee")
                || className.contains("ranged")
                || className.contains("shoot")
                || className.contains("shot")
                || className.contains("projectile")
                || className.contains("bolt")
                || className.contains("orb")
                || className.contains("core")
                || className.contains("skull")
                || className.contains("slash")
                || className.contains("beam")
                || className.contains("special");
    }

    public static void logDisabledAction(class_1309 entity, String action, Object target, String detail) {
    }

    /**
     * Falls back to the type's own toString when registry field_41177 gives no key.
     */
    private static String mobId(class_1309 entity) {
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return id == null ? entity.method_5864().toString() : id.toString();
    }

    private static String targetString(Object target) {
        if (target instanceof class_1309 livingEntity) {
            return mobId(livingEntity) + "/" + livingEntity.method_5667();
        }
        return target == null ? "null" : target.toString();
    }

    private static String navigationTarget(class_1309 entity) {
        if (entity instanceof class_1308 mob) {
            // Gives none when the entity isn't a class_1308, has no path, or method_48 is null.
            class_11 path = mob.method_5942().method_6345();
            return path != null && path.method_48() != null
                    ? path.method_48().method_23854()
                    : "none";
        }
        return "none";
    }

    private static String firstExternalCaller() {
        // Returns the first frame outside Thread, this class and the bondcraft mixin package,
        // skipping handler$ methods, as Class#method:line, or unknown.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(Thread.class.getName())
                    && !className.equals(BondDownedTargeting.class.getName())
                    && !className.startsWith("com.tordetro.bondcraft.mixin.")
                    && !element.getMethodName().contains("handler$")) {
                return className + "#" + element.getMethodName() + ":" + element.getLineNumber();
            }
        }
        return "unknown";
    }
}
