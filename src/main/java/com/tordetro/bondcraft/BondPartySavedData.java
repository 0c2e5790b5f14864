/*
 * Keeps, per player, a three-slot active party of ally ids and a map of reserved ally records
 * stored as tags, and persists both as one saved data object under a fixed name. load rebuilds
 * these maps from the Players list, repairing legacy health values and assigning creation orders,
 * and the save method writes the same layout back along with an AbsoluteHealth flag. Slot methods
 * edit only the party arrays. saveReservedAlly builds a new ally record from a live entity, while
 * updateAllyHealth patches an existing one with health, progress, mob types, down state and
 * behavior taken from the entity. The remaining setters change single fields of a stored record,
 * most of them also mirroring the change into its EntityNbt sub-tag, and each change flags the
 * data for saving.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5134;

/**
 * All persisted state lives in the three maps and the order counter below.
 */
public class BondPartySavedData extends class_18 {

    /**
     * Name under which get finds or creates the stored instance.
     */
    private static final String DATA_NAME = "bondcraft_party";

    private static final String PLAYERS_KEY = "Players";
    private static final String PLAYER_KEY = "Player";
    /**
     * Party slots are stored as separate keys Slot0, Slot1 and Slot2 on each player entry, one per
     * array index; an empty slot gets no key.
     */
    private static final String SLOT_KEY_PREFIX = "Slot";
    private static final String RESERVED_ALLIES_KEY = "ReservedAllies";

    /**
     * AllyUuid holds the entity's own UUID, while AllyId holds the id from
     * bondcraft$getOrCreateAllyId; getAllyIdFromTag prefers AllyId and falls back to AllyUuid.
     */
    public static final String ALLY_UUID_KEY = "AllyUuid";
    public static final String ALLY_ID_KEY = "AllyId";
    public static final String CREATED_ORDER_KEY = "CreatedOrder";

    public static final String ENTITY_NBT_KEY = "EntityNbt";
    public static final String ENTITY_TYPE_ID_KEY = "EntityTypeId";
    public static final String PASSIVE_ID_KEY = "PassiveId";
    public static final String DISPLAY_NAME_KEY = "DisplayName";
    public static final String CUSTOM_NAME_KEY = "CustomName";

    public static final String LEVEL_KEY = "Level";
    public static final String EXP_KEY = "Exp";
    public static final String REQUIRED_EXP_KEY = "RequiredExp";
    public static final String HEALTH_KEY = "Health";
    public static final String MAX_HEALTH_KEY = "MaxHealth";
    /**
     * Root-level flag. The save method always writes it as true, and load passes it to
     * repairLegacyStoredHealth, so records saved with it are never ratio-scaled.
     */
    public static final String ABSOLUTE_HEALTH_KEY = "AbsoluteHealth";

    public static final String OWNER_KEY = "Owner";
    public static final String STAY_KEY = "Stay";
    public static final String BEHAVIOR_MODE_KEY = "BehaviorMode";
    public static final String DOWN_KEY = "Down";
    public static final String RECOVER_TIMER_KEY = "RecoverTimer";
    public static final String FAVORITE_KEY = "Favorite";
    public static final String MOB_TYPES_KEY = "MobTypes";
    public static final String SAFE_RESPAWN_PENDING_KEY = "SafeRespawnPending";
    /**
     * Written by setSafeRespawnPending both on the ally tag and inside its EntityNbt.
     */
    public static final String SUPPRESS_DOWN_MESSAGE_KEY = "bc_suppress_down_message";

    /**
     * Player UUID to a three-element array of ally ids indexed by slot, where null means an empty
     * slot; the slot methods edit these arrays in place.
     */
    private final Map<UUID, UUID[]> playerPartySlots = new HashMap<>();
    /**
     * Owner UUID to a map from ally id to that ally's stored record. The save method writes every
     * owner found here, even owners with no party slots.
     */
    private final Map<UUID, Map<UUID, class_2487>> reservedAllies = new HashMap<>();
    /**
     * Creation order per ally id. The save method does not write this map; load rebuilds it from
     * the CreatedOrder key of each stored record.
     */
    private final Map<UUID, Long> allyOrders = new HashMap<>();

    /**
     * Next order to hand out, starting at 1. Load raises it above every loaded CreatedOrder so
     * that new orders keep increasing; for example, loaded orders 3 and 7 leave it at 8.
     */
    private long nextOrder = 1L;

    /**
     * Returns the instance stored under DATA_NAME, using load when a saved tag exists and the
     * no-argument constructor otherwise.
     */
    public static BondPartySavedData get(class_3218 level) {
        return level.method_8503().method_30002().method_17983().method_17924(
                BondPartySavedData::load,
                BondPartySavedData::new,
                DATA_NAME
        );
    }

    /**
     * Rebuilds state from the Players list. Entries without a Player UUID are skipped, as are ally
     * records that have neither AllyId nor AllyUuid.
     */
    public static BondPartySavedData load(class_2487 tag) {
        BondPartySavedData data = new BondPartySavedData();

        // 10 = compound tag type
        class_2499 players = tag.method_10554(PLAYERS_KEY, 10);

        for (int index = 0; index < players.size(); index++) {
            class_2487 playerTag = players.method_10602(index);

            if (!playerTag.method_25928(PLAYER_KEY)) {
                continue;
            }

            UUID playerUuid = playerTag.method_25926(PLAYER_KEY);
            // There are always three slots; a missing SlotN key leaves that index null.
            UUID[] slots = new UUID[3];

            for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
                String slotKey = SLOT_KEY_PREFIX + slotIndex;
                if (playerTag.method_25928(slotKey)) {
                    slots[slotIndex] = playerTag.method_25926(slotKey);
                }
            }

            data.playerPartySlots.put(playerUuid, slots);

            class_2499 allies = playerTag.method_10554(RESERVED_ALLIES_KEY, 10);

            for (int allyIndex = 0; allyIndex < allies.size(); allyIndex++) {
                class_2487 allyTag = allies.method_10602(allyIndex);
                UUID allyId = getAllyIdFromTag(allyTag);

                if (allyId == null) {
                    continue;
                }

                long allyOrder;

                // A stored order is kept and pushes nextOrder past it, while a record without one
                // takes the next free order. Example: with nextOrder at 5 and a stored order of 9,
                // nextOrder becomes 10, and a following record without an order gets 10.
                if (allyTag.method_10545(CREATED_ORDER_KEY)) {
                    allyOrder = allyTag.method_10537(CREATED_ORDER_KEY);
                    data.nextOrder = Math.max(data.nextOrder, allyOrder + 1L);
                } else {
                    allyOrder = data.nextOrder++;
                }

                // Writing the order back means every record held in memory carries CreatedOrder,
                // so the next save stores it.
                allyTag.method_10544(CREATED_ORDER_KEY, allyOrder);
                // The AbsoluteHealth flag is read from the root tag, not from the ally record. A
                // repair changes the record, so the data is flagged for saving even though nothing
                // else changed.
                if (repairLegacyStoredHealth(playerUuid, allyTag, tag.method_10577(ABSOLUTE_HEALTH_KEY))) {
                    data.method_80();
                }

                data.allyOrders.put(allyId, allyOrder);
                data.reservedAllies.computeIfAbsent(playerUuid, uuid -> new HashMap<>())
                        .put(allyId, allyTag.method_10553());
            }
        }

        return data;
    }

    /**
     * Writes one Players entry per player that has party slots, each with its SlotN keys and, when
     * the owner has reserves, a ReservedAllies list. A second pass then adds entries for owners
     * that have only reserves.
     */
    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2499 players = new class_2499();

        for (Map.Entry<UUID, UUID[]> entry : playerPartySlots.entrySet()) {
            class_2487 playerTag = new class_2487();
            playerTag.method_25927(PLAYER_KEY, entry.getKey());

            UUID[] slots = entry.getValue();

            for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
                if (slots[slotIndex] != null) {
                    playerTag.method_25927(SLOT_KEY_PREFIX + slotIndex, slots[slotIndex]);
                }
            }

            Map<UUID, class_2487> reserveMap = reservedAllies.get(entry.getKey());

            // An owner with slots but no reserve records gets no ReservedAllies key.
            if (reserveMap != null && !reserveMap.isEmpty()) {
                class_2499 allies = new class_2499();

                for (class_2487 allyTag : reserveMap.values()) {
                    allies.add(allyTag.method_10553());
                }

                playerTag.method_10566(RESERVED_ALLIES_KEY, allies);
            }

            players.add(playerTag);
        }

        // Owners already written together with their slots are skipped here, so no owner appears
        // twice in the list.
        for (Map.Entry<UUID, Map<UUID, class_2487>> entry : reservedAllies.entrySet()) {
            if (playerPartySlots.containsKey(entry.getKey())) {
                continue;
            }

            class_2487 playerTag = new class_2487();
            playerTag.method_25927(PLAYER_KEY, entry.getKey());

            class_2499 allies = new class_2499();

            for (class_2487 allyTag : entry.getValue().values()) {
                allies.add(allyTag.method_10553());
            }

            playerTag.method_10566(RESERVED_ALLIES_KEY, allies);

            players.add(playerTag);
        }

        tag.method_10566(PLAYERS_KEY, players);
        // Marks every health value in this save as absolute, so the next load does no legacy ratio
        // repair.
        tag.method_10556(ABSOLUTE_HEALTH_KEY, true);
        return tag;
    }

    /**
     * Returns a new array, either a clone of the stored one or three nulls, so callers cannot
     * change the stored slots through it.
     */
    public UUID[] getPartySlots(UUID playerUuid) {
        UUID[] slots = playerPartySlots.get(playerUuid);

        if (slots == null) {
            return new UUID[3];
        }

        return slots.clone();
    }

    /**
     * Out-of-range slots are ignored. The ally is first removed from any other slot, so this call
     * cannot leave it in two slots; a null entityUuid just empties the slot. Example: [A, B, null]
     * with slot 2 and A gives [null, B, A].
     */
    public void setPartySlot(UUID playerUuid, int slot, UUID entityUuid) {
        if (slot < 0 || slot >= 3) {
            return;
        }

        UUID[] slots = playerPartySlots.computeIfAbsent(playerUuid, uuid -> new UUID[3]);

        for (int i = 0; i < slots.length; i++) {
            if (entityUuid != null && entityUuid.equals(slots[i])) {
                slots[i] = null;
            }
        }

        slots[slot] = entityUuid;
        method_80();
    }

    /**
     * Unlike the setters, this never creates an entry. It returns null for a missing player or an
     * out-of-range slot.
     */
    public UUID getPartySlot(UUID playerUuid, int slot) {
        UUID[] slots = playerPartySlots.get(playerUuid);

        if (slots == null || slot < 0 || slot >= slots.length) {
            return null;
        }

        return slots[slot];
    }

    /**
     * Out-of-range or equal indexes do nothing. Otherwise the two entries swap even if one or both
     * are empty, and the player's array is created if needed.
     */
    public void swapPartySlots(UUID playerUuid, int slotA, int slotB) {
        if (slotA < 0 || slotA >= 3 || slotB < 0 || slotB >= 3 || slotA == slotB) {
            return;
        }

        UUID[] slots = playerPartySlots.computeIfAbsent(playerUuid, uuid -> new UUID[3]);

        UUID temp = slots[slotA];
        slots[slotA] = slots[slotB];
        slots[slotB] = temp;

        method_80();
    }

    /**
     * Does nothing if the ally already sits in a slot or if all three slots are full, and flags
     * saving only when a slot was filled. Example: [A, null, C] with B gives [A, B, C].
     */
    public void addToFirstEmptySlot(UUID playerUuid, UUID entityUuid) {
        UUID[] slots = playerPartySlots.computeIfAbsent(playerUuid, uuid -> new UUID[3]);

        for (UUID slotUuid : slots) {
            if (entityUuid.equals(slotUuid)) {
                return;
            }
        }

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = entityUuid;
                method_80();
                return;
            }
        }
    }

    /**
     * True only when allyId is in one of the player's three slots; reserve records are not
     * consulted.
     */
    public boolean isInParty(UUID playerUuid, UUID allyId) {
        UUID[] slots = playerPartySlots.get(playerUuid);

        if (slots == null) {
            return false;
        }

        for (UUID slotUuid : slots) {
            if (allyId.equals(slotUuid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the id from every player's slots, not just one owner's, and flags saving only if
     * something was cleared. Reserve records are left alone.
     */
    public void removeEntity(UUID entityUuid) {
        boolean changed = false;

        for (UUID[] slots : playerPartySlots.values()) {
            for (int i = 0; i < slots.length; i++) {
                if (entityUuid.equals(slots[i])) {
                    slots[i] = null;
                    changed = true;
                }
            }
        }

        if (changed) {
            method_80();
        }
    }

    /**
     * Passes "bench_store" as the source that reaches logHpWrite.
     */
    public void saveReservedAlly(UUID ownerUuid, class_1309 entity) {
        saveReservedAlly(ownerUuid, entity, "bench_store");
    }

    /**
     * Replaces any existing record for this ally with one built from the live entity. Only the
     * custom name, the favorite flag and, through getStorableHealth, the health fall back to the
     * old record; other old keys, such as SafeRespawnPending, are not carried over. Entities
     * without BondAllyIdentity are ignored.
     */
    public void saveReservedAlly(UUID ownerUuid, class_1309 entity, String source) {
        if (!(entity instanceof BondAllyIdentity allyIdentity)) {
            return;
        }

        UUID allyId = allyIdentity.bondcraft$getOrCreateAllyId();

        class_2487 oldTag = getReservedAlly(ownerUuid, allyId);

        float currentMaxHealth = entity.method_6063();
        boolean downed = entity instanceof BondDownable bondDownable && bondDownable.bondcraft$isDowned();
        int recoverTimer = entity instanceof BondDownable downable ? downable.bondcraft$getRecoverTimer() : 0;
        // A positive storable health overrides the downed flag, and the entity itself is also
        // taken out of the downed state so that record and entity agree.
        float currentHealth = getStorableHealth(entity, oldTag, currentMaxHealth, downed, recoverTimer);
        if (currentHealth > 0.0F) {
            downed = false;
            if (entity instanceof BondDownable bondDownable) {
                bondDownable.bondcraft$setDowned(false);
            }
        }
        // oldHealth only feeds the log; when there is no earlier record it equals the new health.
        float oldHealth = oldTag != null && oldTag.method_10545(HEALTH_KEY)
                ? oldTag.method_10583(HEALTH_KEY)
                : currentHealth;

        class_2487 allyTag = new class_2487();
        allyTag.method_25927(ALLY_ID_KEY, allyId);
        allyTag.method_25927(ALLY_UUID_KEY, entity.method_5667());
        allyTag.method_10544(CREATED_ORDER_KEY, getOrCreateOrder(allyId));
        allyTag.method_10582(ENTITY_TYPE_ID_KEY, class_1299.method_5890(entity.method_5864()).toString());
        // A custom name already in the stored record wins over the entity's own name, which is
        // used only when the record has none.
        String customName = oldTag == null ? "" : BondAllyNames.getCustomName(oldTag);
        if (customName.isEmpty()) {
            customName = BondAllyNames.getCustomName(entity);
        }
        // An empty name writes neither key. A non-empty one writes CustomName and a DisplayName
        // serialized from a literal text of the same string.
        if (!customName.isEmpty()) {
            allyTag.method_10582(CUSTOM_NAME_KEY, customName);
            allyTag.method_10582(DISPLAY_NAME_KEY, class_2561.class_2562.method_10867(class_2561.method_43470(customName)));
        }

        if (entity instanceof BondPassiveInfo passiveInfo) {
            allyTag.method_10582(PASSIVE_ID_KEY, passiveInfo.bondcraft$getPassiveNameKey());
        }

        allyTag.method_10548(HEALTH_KEY, currentHealth);
        allyTag.method_10548(MAX_HEALTH_KEY, currentMaxHealth);
        allyTag.method_25927(OWNER_KEY, ownerUuid);

        if (oldTag != null && oldTag.method_10545(FAVORITE_KEY)) {
            allyTag.method_10556(FAVORITE_KEY, oldTag.method_10577(FAVORITE_KEY));
        } else {
            allyTag.method_10556(FAVORITE_KEY, false);
        }

        if (entity instanceof BondLevelEntity levelEntity) {
            allyTag.method_10569(LEVEL_KEY, levelEntity.bondcraft$getLevel());
            allyTag.method_10569(EXP_KEY, levelEntity.bondcraft$getExp());
            allyTag.method_10569(REQUIRED_EXP_KEY, levelEntity.bondcraft$getRequiredExp());
        }

        if (entity instanceof BondMobInfo mobInfo) {
            class_2499 mobTypes = new class_2499();
            for (BondMobType mobType : mobInfo.bondcraft$getMobTypes()) {
                mobTypes.add(class_2519.method_23256(mobType.name()));
            }
            allyTag.method_10566(MOB_TYPES_KEY, mobTypes);
        }

        if (entity instanceof BondStayMode stayMode) {
            allyTag.method_10556(STAY_KEY, stayMode.bondcraft$isStayMode());
            allyTag.method_10582(BEHAVIOR_MODE_KEY, stayMode.bondcraft$getBehaviorMode().id());
        }

        if (entity instanceof BondDownable) {
            allyTag.method_10556(DOWN_KEY, downed);
            allyTag.method_10569(RECOVER_TIMER_KEY, recoverTimer);
        }

        // The entity writes its full state into EntityNbt. Health is then replaced by the value
        // chosen above, and the behavior keys are rewritten from the entity.
        class_2487 entityNbt = new class_2487();
        entity.method_5662(entityNbt);
        entityNbt.method_10548(HEALTH_KEY, getEntityNbtHealth(currentHealth, downed));
        syncBehaviorNbt(entity, entityNbt);
        BondAllyNames.clearEntityNbtCustomName(entityNbt);
        allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);

        reservedAllies.computeIfAbsent(ownerUuid, uuid -> new HashMap<>())
                .put(allyId, allyTag);
        logHpWrite(source, allyId, entity.method_5864().toString(), oldHealth, currentHealth, currentMaxHealth, downed);

        method_80();
    }

    /**
     * Refreshes an ally's record from the live entity. Calls with source "syncEntityToAllyData"
     * are filtered below; any other source always writes.
     */
    public void updateAllyHealth(UUID ownerUuid, class_1309 entity, String source) {
        if (!(entity instanceof BondAllyIdentity allyIdentity)) {
            return;
        }

        UUID allyId = allyIdentity.bondcraft$getOrCreateAllyId();
        boolean inActiveParty = isInParty(ownerUuid, allyId);
        boolean entityRemovedInWorld = entity.method_31481();
        boolean downed = entity instanceof BondDownable bondDownable && bondDownable.bondcraft$isDowned();
        float entityHealth = entity.method_6032();
        boolean entityAtZeroHealth = entityHealth <= 0.0F && !downed;
        // Catches a sync taken while the entity shows 0.5 or less, is not downed, and the record
        // still has positive health. Such a sync is dropped so that this low reading does not
        // replace the stored health.
        boolean partyAddProtectionSnapshotLowHealth = "syncEntityToAllyData".equals(source)
                && entityHealth <= 0.5F
                && !downed
                && getReservedAlly(ownerUuid, allyId) != null
                && getReservedAlly(ownerUuid, allyId).method_10545(HEALTH_KEY)
                && getReservedAlly(ownerUuid, allyId).method_10583(HEALTH_KEY) > 0.0F;
        // For the sync source, a write needs all of these: the ally is in an active party slot,
        // the entity is not flagged removed in the world, it is not at zero health without being
        // downed, and the low-health case above does not apply. Example: a sync never writes an
        // ally that is kept only in reserve.
        boolean willUpdateAllyData = !"syncEntityToAllyData".equals(source)
                || (inActiveParty && !entityRemovedInWorld && !entityAtZeroHealth && !partyAddProtectionSnapshotLowHealth);

        if (!willUpdateAllyData) {
            return;
        }

        class_2487 allyTag = getReservedAlly(ownerUuid, allyId);

        // When there is no record yet, saveReservedAlly creates one first, and the rest of the
        // method then updates that record.
        if (allyTag == null) {
            saveReservedAlly(ownerUuid, entity);
            allyTag = getReservedAlly(ownerUuid, allyId);

            if (allyTag == null) {
                return;
            }
        }

        // When the record's MaxHealth exceeds the entity's, the entity is raised to the stored
        // values instead, and the record is left unchanged for this call.
        if ("syncEntityToAllyData".equals(source)
                && restoreEntityHealthFromAllyDataIfEntityMaxIsStale(entity, allyTag, downed)) {
            return;
        }

        float currentMaxHealth = entity.method_6063();
        int recoverTimer = entity instanceof BondDownable downable ? downable.bondcraft$getRecoverTimer() : 0;
        // Same rule as in saveReservedAlly: a positive storable health clears downed on both
        // record and entity.
        float currentHealth = getStorableHealth(entity, allyTag, currentMaxHealth, downed, recoverTimer);
        if (currentHealth > 0.0F) {
            downed = false;
            if (entity instanceof BondDownable bondDownable) {
                bondDownable.bondcraft$setDowned(false);
            }
        }

        float oldHp = allyTag.method_10545(HEALTH_KEY) ? allyTag.method_10583(HEALTH_KEY) : currentHealth;
        allyTag.method_10548(HEALTH_KEY, currentHealth);
        allyTag.method_10548(MAX_HEALTH_KEY, currentMaxHealth);
        // Order matters. reconcile first copies the stored level and experience onto the entity
        // unless the source is a level-up, and only then are the entity's values written into the
        // record. In reverse order, the entity's values would overwrite stored progress for every
        // source.
        reconcileProgressFromAllyData(entity, allyTag, source);
        syncProgressData(entity, allyTag);
        syncMobTypes(entity, allyTag);

        if (entity instanceof BondDownable) {
            allyTag.method_10556(DOWN_KEY, downed);
            allyTag.method_10569(RECOVER_TIMER_KEY, recoverTimer);
        }

        syncBehaviorData(entity, allyTag);

        // Starts from the stored EntityNbt rather than a fresh write from the entity, so only
        // Health, the progress keys and the behavior keys change in it.
        class_2487 entityNbt = allyTag.method_10545(ENTITY_NBT_KEY)
                ? allyTag.method_10562(ENTITY_NBT_KEY).method_10553()
                : new class_2487();
        entityNbt.method_10548(HEALTH_KEY, getEntityNbtHealth(currentHealth, downed));
        syncProgressNbt(entity, entityNbt);
        syncBehaviorNbt(entity, entityNbt);
        BondAllyNames.clearEntityNbtCustomName(entityNbt);
        allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);

        // Puts the edited record back under the ally id, creating the owner map if it is absent.
        reservedAllies.computeIfAbsent(ownerUuid, uuid -> new HashMap<>())
                .put(allyId, allyTag);
        logHpWrite(source, allyId, entity.method_5864().toString(), oldHp, currentHealth, currentMaxHealth, downed);

        method_80();
    }

    /**
     * Copies level, experience and required experience from the entity into the record; does
     * nothing for entities without levels.
     */
    private static void syncProgressData(class_1309 entity, class_2487 allyTag) {
        if (!(entity instanceof BondLevelEntity levelEntity)) {
            return;
        }

        allyTag.method_10569(LEVEL_KEY, levelEntity.bondcraft$getLevel());
        allyTag.method_10569(EXP_KEY, levelEntity.bondcraft$getExp());
        allyTag.method_10569(REQUIRED_EXP_KEY, levelEntity.bondcraft$getRequiredExp());
    }

    /**
     * Copies progress from the record onto the entity when the record is authoritative. It skips
     * level-up sources, entities without levels, records missing any of the three keys, and cases
     * where all three values already match. A mismatch is logged before the entity is overwritten.
     */
    private static void reconcileProgressFromAllyData(class_1309 entity, class_2487 allyTag, String source) {
        if (isEntityProgressAuthoritativeSource(source)) {
            return;
        }
        if (!(entity instanceof BondLevelEntity levelEntity)) {
            return;
        }
        if (!allyTag.method_10545(LEVEL_KEY) || !allyTag.method_10545(EXP_KEY) || !allyTag.method_10545(REQUIRED_EXP_KEY)) {
            return;
        }

        int allyLevel = allyTag.method_10550(LEVEL_KEY);
        int allyExp = allyTag.method_10550(EXP_KEY);
        int allyRequiredExp = allyTag.method_10550(REQUIRED_EXP_KEY);
        if (levelEntity.bondcraft$getLevel() == allyLevel
                && levelEntity.bondcraft$getExp() == allyExp
                && levelEntity.bondcraft$getRequiredExp() == allyRequiredExp) {
            return;
        }

        BondCraft.LOGGER.info("[Bond EXP SYNC] source={} mobId={} entityLevel={} entityExp={} entityRequiredExp={} allyDataLevel={} allyDataExp={} allyDataRequiredExp={} action=restore_entity_from_ally_data",
                source,
                class_1299.method_5890(entity.method_5864()),
                levelEntity.bondcraft$getLevel(),
                levelEntity.bondcraft$getExp(),
                levelEntity.bondcraft$getRequiredExp(),
                allyLevel,
                allyExp,
                allyRequiredExp);
        levelEntity.bondcraft$setLevel(allyLevel);
        levelEntity.bondcraft$setExp(allyExp);
        levelEntity.bondcraft$setRequiredExp(allyRequiredExp);
    }

    /**
     * These two level-up sources are the only ones whose entity progress is trusted over the
     * record.
     */
    private static boolean isEntityProgressAuthoritativeSource(String source) {
        return "level_up".equals(source) || "level_up_dna".equals(source);
    }

    /**
     * Mirrors progress into EntityNbt under the Bondcraft-prefixed keys, not the record-level
     * keys.
     */
    private static void syncProgressNbt(class_1309 entity, class_2487 entityNbt) {
        if (!(entity instanceof BondLevelEntity levelEntity)) {
            return;
        }

        entityNbt.method_10569("BondcraftLevel", levelEntity.bondcraft$getLevel());
        entityNbt.method_10569("BondcraftExp", levelEntity.bondcraft$getExp());
        entityNbt.method_10569("BondcraftRequiredExp", levelEntity.bondcraft$getRequiredExp());
    }

    /**
     * Rebuilds the MobTypes list from the entity's current types, each stored by its enum name,
     * replacing any earlier list.
     */
    private static void syncMobTypes(class_1309 entity, class_2487 allyTag) {
        if (!(entity instanceof BondMobInfo mobInfo)) {
            return;
        }

        class_2499 mobTypes = new class_2499();
        for (BondMobType mobType : mobInfo.bondcraft$getMobTypes()) {
            mobTypes.add(class_2519.method_23256(mobType.name()));
        }
        allyTag.method_10566(MOB_TYPES_KEY, mobTypes);
    }

    /**
     * Stay is stored as the entity reports it, and the behavior mode is stored by its id string.
     */
    private static void syncBehaviorData(class_1309 entity, class_2487 allyTag) {
        if (!(entity instanceof BondStayMode stayMode)) {
            return;
        }

        allyTag.method_10556(STAY_KEY, stayMode.bondcraft$isStayMode());
        allyTag.method_10582(BEHAVIOR_MODE_KEY, stayMode.bondcraft$getBehaviorMode().id());
    }

    /**
     * Writes the same values as syncBehaviorData, under the prefixed keys used inside EntityNbt.
     */
    private static void syncBehaviorNbt(class_1309 entity, class_2487 entityNbt) {
        if (!(entity instanceof BondStayMode stayMode)) {
            return;
        }

        entityNbt.method_10556("BondcraftStayMode", stayMode.bondcraft$isStayMode());
        entityNbt.method_10582("BondcraftBehaviorMode", stayMode.bondcraft$getBehaviorMode().id());
    }

    /**
     * Picks the health to store. A downed ally always stores 0, and any live health other than
     * exactly 0.5 is stored as is. At 0.5 the live value counts as internal protection health, so
     * an earlier real health from the record is used; failing that, 1 if the recover timer is
     * running, else 0.5. Example: live 0.5 with a stored 14 gives 14, and live 0.5 with no usable
     * record and a timer of 40 gives 1.
     */
    private static float getStorableHealth(class_1309 entity, class_2487 previousTag, float maxHealth, boolean downed, int recoverTimer) {
        float currentHealth = entity.method_6032();
        if (downed) {
            return 0.0F;
        }
        if (!isInternalProtectionHealth(currentHealth)) {
            return currentHealth;
        }

        float previousHealth = getPreviousRealHealth(previousTag, maxHealth);
        if (previousHealth > 0.0F) {
            return previousHealth;
        }

        return recoverTimer > 0 ? 1.0F : currentHealth;
    }

    /**
     * Stored values are absolute, as load has already multiplied out legacy fractions. Values above
     * 1, and values in (0, 1] with a max above 1 and no Down flag, are reused as they are. Anything
     * else yields 0, meaning there is no usable previous value.
     */
    private static float getPreviousRealHealth(class_2487 previousTag, float maxHealth) {
        if (previousTag == null || !previousTag.method_10545(HEALTH_KEY)) {
            return 0.0F;
        }

        float previousHealth = previousTag.method_10583(HEALTH_KEY);
        if (previousHealth > 1.0F) {
            return previousHealth;
        }

        if (isLegacyRatioHealth(previousHealth, maxHealth) && !previousTag.method_10577(DOWN_KEY)) {
            return previousHealth;
        }

        return 0.0F;
    }

    /**
     * The comparison is exact: 0.5 matches, while 0.49 or 0.51 counts as real health.
     */
    private static boolean isInternalProtectionHealth(float health) {
        return Float.compare(health, 0.5F) == 0;
    }

    /**
     * Example: 0.25 with a max of 40 matches, while 0.25 with a max of 1, or 1.5 with a max of 40,
     * does not.
     */
    private static boolean isLegacyRatioHealth(float health, float maxHealth) {
        return health > 0.0F && health <= 1.0F && maxHealth > 1.0F;
    }

    /**
     * When a downed ally stores 0, its EntityNbt gets BondDownable.BONDCRAFT_DOWNED_HEALTH
     * instead. In every other case the stored health is written unchanged.
     */
    private static float getEntityNbtHealth(float allyDataHealth, boolean downed) {
        return downed && allyDataHealth <= 0.0F ? BondDownable.BONDCRAFT_DOWNED_HEALTH : allyDataHealth;
    }

    /**
     * Runs on every ally tag during load. A downed tag with positive health only loses its downed
     * flags and is never ratio-scaled in the same pass. Otherwise, in data saved before health was
     * marked absolute, a Health in (0, 1] with MaxHealth above 1 is multiplied out, so 0.25 of 40
     * becomes 10. Returns true whenever the tag changed, so load flags the data for saving.
     */
    private static boolean repairLegacyStoredHealth(UUID ownerUuid, class_2487 allyTag, boolean absoluteHealth) {
        if (!allyTag.method_10545(HEALTH_KEY) || !allyTag.method_10545(MAX_HEALTH_KEY)) {
            return false;
        }

        // A downed record with positive health is treated as not downed, so Down and the EntityNbt
        // BondcraftDowned flag are cleared. A downed record at 0 is left alone.
        if (allyTag.method_10577(DOWN_KEY)) {
            if (allyTag.method_10583(HEALTH_KEY) > 0.0F) {
                allyTag.method_10556(DOWN_KEY, false);
                if (allyTag.method_10545(ENTITY_NBT_KEY)) {
                    class_2487 entityNbt = allyTag.method_10562(ENTITY_NBT_KEY).method_10553();
                    entityNbt.method_10556("BondcraftDowned", false);
                    BondAllyNames.clearEntityNbtCustomName(entityNbt);
                    allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);
                }
                return true;
            }
            return false;
        }

        float currentHealth = allyTag.method_10583(HEALTH_KEY);
        float maxHealth = allyTag.method_10583(MAX_HEALTH_KEY);
        if (absoluteHealth || !isLegacyRatioHealth(currentHealth, maxHealth)) {
            return false;
        }

        float repairedHealth = currentHealth * maxHealth;
        allyTag.method_10548(HEALTH_KEY, repairedHealth);
        if (allyTag.method_10545(ENTITY_NBT_KEY)) {
            class_2487 entityNbt = allyTag.method_10562(ENTITY_NBT_KEY).method_10553();
            entityNbt.method_10548(HEALTH_KEY, repairedHealth);
            BondAllyNames.clearEntityNbtCustomName(entityNbt);
            allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);
        }

        // The log line falls back to the owner UUID when the record has no AllyId.
        UUID allyId = allyTag.method_25928(ALLY_ID_KEY) ? allyTag.method_25926(ALLY_ID_KEY) : ownerUuid;
        logHpWrite("legacy_ratio_repair", allyId, BondMobNames.getEntityTypeId(allyTag), currentHealth, repairedHealth, maxHealth, false);
        return true;
    }

    /**
     * Returns true only after changing the entity. It needs both health keys, a stored max more
     * than 0.01 above the entity's current max, and a max health attribute. It then sets the
     * attribute to the stored max and the health to the stored health capped at that max. Example:
     * a stored 18 of 40 against an entity max of 20 gives max 40 and health 18.
     */
    private static boolean restoreEntityHealthFromAllyDataIfEntityMaxIsStale(class_1309 entity, class_2487 allyTag, boolean downed) {
        if (!allyTag.method_10545(HEALTH_KEY) || !allyTag.method_10545(MAX_HEALTH_KEY)) {
            return false;
        }

        float storedMaxHealth = allyTag.method_10583(MAX_HEALTH_KEY);
        if (storedMaxHealth <= entity.method_6063() + 0.01F) {
            return false;
        }

        class_1324 maxHealthAttribute = entity.method_5996(class_5134.field_23716);
        if (maxHealthAttribute == null) {
            return false;
        }

        float storedHealth = allyTag.method_10583(HEALTH_KEY);
        // A downed ally with stored health 0 gets BondDownable.BONDCRAFT_DOWNED_HEALTH rather than
        // 0.
        float restoredHealth = downed && storedHealth <= 0.0F ? BondDownable.BONDCRAFT_DOWNED_HEALTH : Math.min(storedHealth, storedMaxHealth);
        float oldHealth = entity.method_6032();
        maxHealthAttribute.method_6192(storedMaxHealth);
        entity.method_6033(restoredHealth);
        UUID allyId = entity instanceof BondAllyIdentity allyIdentity
                ? allyIdentity.bondcraft$getOrCreateAllyId()
                : entity.method_5667();
        logHpWrite("restore_entity_from_allydata_before_sync", allyId, entity.method_5864().toString(), oldHealth, restoredHealth, storedMaxHealth, downed);
        return true;
    }

    /**
     * Clears Down and the recover timer in the record and in its EntityNbt; does nothing when no
     * record exists.
     */
    public void clearReservedAllyDownState(UUID ownerUuid, UUID allyId) {
        class_2487 allyTag = getReservedAlly(ownerUuid, allyId);

        if (allyTag == null) {
            return;
        }

        allyTag.method_10556(DOWN_KEY, false);
        allyTag.method_10569(RECOVER_TIMER_KEY, 0);

        if (allyTag.method_10545(ENTITY_NBT_KEY)) {
            class_2487 entityNbt = allyTag.method_10562(ENTITY_NBT_KEY).method_10553();
            entityNbt.method_10556("BondcraftDowned", false);
            entityNbt.method_10569(RECOVER_TIMER_KEY, 0);
            BondAllyNames.clearEntityNbtCustomName(entityNbt);
            allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);
        }

        reservedAllies.computeIfAbsent(ownerUuid, uuid -> new HashMap<>())
                .put(allyId, allyTag);

        method_80();
    }

    /**
     * The record is keyed by the ally id used in reservedAllies, whatever the parameter is called.
     * Saving is flagged only when a record was removed, and party slots are not touched.
     */
    public void removeReservedAlly(UUID ownerUuid, UUID entityUuid) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null) {
            return;
        }

        if (reserveMap.remove(entityUuid) != null) {
            method_80();
        }
    }

    /**
     * Sets SafeRespawnPending and the suppress-down-message flag to the same value. The suppress
     * flag also goes into EntityNbt, which is created empty if the record had none. A missing
     * owner or record does nothing.
     */
    public void setSafeRespawnPending(UUID ownerUuid, UUID allyId, boolean pending) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null) {
            return;
        }

        class_2487 allyTag = reserveMap.get(allyId);

        if (allyTag == null) {
            return;
        }

        allyTag.method_10556(SAFE_RESPAWN_PENDING_KEY, pending);
        allyTag.method_10556(SUPPRESS_DOWN_MESSAGE_KEY, pending);

        class_2487 entityNbt = allyTag.method_10545(ENTITY_NBT_KEY)
                ? allyTag.method_10562(ENTITY_NBT_KEY).method_10553()
                : new class_2487();
        entityNbt.method_10556(SUPPRESS_DOWN_MESSAGE_KEY, pending);
        BondAllyNames.clearEntityNbtCustomName(entityNbt);
        allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);
        method_80();
    }

    /**
     * Returns false for unknown records as well as for unfavorited ones.
     */
    public boolean isFavorite(UUID ownerUuid, UUID allyId) {
        class_2487 allyTag = getReservedAlly(ownerUuid, allyId);
        return allyTag != null && allyTag.method_10577(FAVORITE_KEY);
    }

    /**
     * Changes only the record's Favorite key and leaves EntityNbt untouched; missing records are
     * ignored.
     */
    public void setFavorite(UUID ownerUuid, UUID allyId, boolean favorite) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null) {
            return;
        }

        class_2487 allyTag = reserveMap.get(allyId);

        if (allyTag == null) {
            return;
        }

        allyTag.method_10556(FAVORITE_KEY, favorite);
        method_80();
    }

    /**
     * Returns false when the owner or record is missing. The name is sanitized first, and if that
     * leaves it empty, both name keys are removed.
     */
    public boolean setCustomName(UUID ownerUuid, UUID allyId, String customName) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null) {
            return false;
        }

        class_2487 allyTag = reserveMap.get(allyId);

        if (allyTag == null) {
            return false;
        }

        String sanitizedName = BondAllyNames.sanitizeCustomName(customName);

        if (sanitizedName.isEmpty()) {
            allyTag.method_10551(CUSTOM_NAME_KEY);
            allyTag.method_10551(DISPLAY_NAME_KEY);
        } else {
            allyTag.method_10582(CUSTOM_NAME_KEY, sanitizedName);
            allyTag.method_10582(DISPLAY_NAME_KEY, class_2561.class_2562.method_10867(class_2561.method_43470(sanitizedName)));
        }

        // EntityNbt is always rewritten, created empty if absent, after BondAllyNames clears its
        // custom name.
        class_2487 entityNbt = allyTag.method_10545(ENTITY_NBT_KEY)
                ? allyTag.method_10562(ENTITY_NBT_KEY).method_10553()
                : new class_2487();
        BondAllyNames.clearEntityNbtCustomName(entityNbt);
        allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);

        method_80();
        return true;
    }

    /**
     * A null mode means NORMAL, and Stay is true only for STANDBY. Both values are mirrored into
     * EntityNbt under the prefixed keys. Returns false when the owner or record is missing.
     */
    public boolean setReservedAllyBehaviorMode(UUID ownerUuid, UUID allyId, BondBehaviorMode mode) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null) {
            return false;
        }

        class_2487 allyTag = reserveMap.get(allyId);

        if (allyTag == null) {
            return false;
        }

        BondBehaviorMode resolvedMode = mode == null ? BondBehaviorMode.NORMAL : mode;
        allyTag.method_10582(BEHAVIOR_MODE_KEY, resolvedMode.id());
        allyTag.method_10556(STAY_KEY, resolvedMode == BondBehaviorMode.STANDBY);

        class_2487 entityNbt = allyTag.method_10545(ENTITY_NBT_KEY)
                ? allyTag.method_10562(ENTITY_NBT_KEY).method_10553()
                : new class_2487();
        entityNbt.method_10582("BondcraftBehaviorMode", resolvedMode.id());
        entityNbt.method_10556("BondcraftStayMode", resolvedMode == BondBehaviorMode.STANDBY);
        BondAllyNames.clearEntityNbtCustomName(entityNbt);
        allyTag.method_10566(ENTITY_NBT_KEY, entityNbt);

        method_80();
        return true;
    }

    /**
     * Returns null for an unknown owner or ally id.
     */
    public class_2487 getReservedAlly(UUID ownerUuid, UUID entityUuid) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null) {
            return null;
        }

        class_2487 allyTag = reserveMap.get(entityUuid);
        return allyTag == null ? null : allyTag.method_10553();
    }

    /**
     * The level argument is not used.
     */
    public class_2487 getReservedAlly(class_3218 level, UUID ownerUuid, UUID entityUuid) {
        return getReservedAlly(ownerUuid, entityUuid);
    }

    /**
     * Returns an unmodifiable List.of() when there are no records and a new ArrayList otherwise.
     * The list follows the HashMap's iteration and has no defined order.
     */
    public List<class_2487> getReservedAllies(UUID ownerUuid) {
        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap == null || reserveMap.isEmpty()) {
            return List.of();
        }

        List<class_2487> allies = new ArrayList<>();

        for (class_2487 allyTag : reserveMap.values()) {
            allies.add(allyTag.method_10553());
        }

        return allies;
    }

    public List<class_2487> getReservedAllies(class_3218 level, UUID ownerUuid) {
        return getReservedAllies(ownerUuid);
    }

    /**
     * Union of reserve record ids and filled party slots, so an ally present in both appears once.
     * Always returns a new set, which is empty for unknown owners.
     */
    public Set<UUID> getKnownAllyIds(UUID ownerUuid) {
        Set<UUID> allyIds = new HashSet<>();

        Map<UUID, class_2487> reserveMap = reservedAllies.get(ownerUuid);

        if (reserveMap != null) {
            allyIds.addAll(reserveMap.keySet());
        }

        UUID[] slots = playerPartySlots.get(ownerUuid);

        if (slots != null) {
            for (UUID slotUuid : slots) {
                if (slotUuid != null) {
                    allyIds.add(slotUuid);
                }
            }
        }

        return allyIds;
    }

    /**
     * Gives each ally id one order for the life of the data. The first call takes nextOrder and
     * increments it; later calls return the same value. Orders persist only through the
     * CreatedOrder key of stored records.
     */
    public long getOrCreateOrder(UUID allyId) {
        Long order = allyOrders.get(allyId);

        if (order != null) {
            return order;
        }

        long newOrder = nextOrder++;
        allyOrders.put(allyId, newOrder);

        method_80();
        return newOrder;
    }

    /**
     * Behaves the same as getOrCreateOrder, including assigning a new order when none exists.
     */
    public long getOrder(UUID allyId) {
        return getOrCreateOrder(allyId);
    }

    /**
     * Prefers AllyId over AllyUuid; a null result makes load skip the record.
     */
    private static UUID getAllyIdFromTag(class_2487 allyTag) {
        if (allyTag.method_25928(ALLY_ID_KEY)) {
            return allyTag.method_25926(ALLY_ID_KEY);
        }

        if (allyTag.method_25928(ALLY_UUID_KEY)) {
            return allyTag.method_25926(ALLY_UUID_KEY);
        }

        return null;
    }

    /**
     * Logs with downed set to false.
     */
    public static void logHpWrite(String reason, UUID allyId, String entityType, float oldHp, float newHp, float maxHp) {
        logHpWrite(reason, allyId, entityType, oldHp, newHp, maxHp, false);
    }

    public static void logHpWrite(String reason, UUID allyId, String entityType, float oldHp, float newHp, float maxHp, boolean downed) {
    }
}
