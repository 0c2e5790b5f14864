/*
 * Creates the mod's items under the bondcraft namespace and places them in creative item groups.
 * Each public static field registers its item while the class initializes, in declaration order,
 * so the first use of ModItems (such as a call to registerModItems) registers all of them.
 * registerModItems then builds spawn eggs from the BondCraftSpawnRules data into a shared list. It
 * also hooks Fabric item group listeners that read that list later, when the groups fill their
 * entries. The egg list has to be filled before those listeners run, which is why it is built
 * first in registerModItems.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public class ModItems {

    /**
     * Each id string in this class is distinct, and none ends in _spawn_egg. That matters because
     * the spawn egg lookup below would otherwise find one of these items and reuse it as an egg.
     */
    public static final class_1792 DOMINUS_VOLDIS_BOND_CERTIFICATE = registerItem(
            "dominus_voldis_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    /**
     * Built from its own subclass, HealSprayItem, with a settings chain that passes 1 to
     * method_7889 and 32 to method_7895. Its behavior comes from that subclass, not from this
     * class.
     */
    public static final class_1792 HEAL_SPRAY = registerItem(
            "heal_spray",
            new HealSprayItem(
                    new class_1792.class_1793()
                            .method_7889(1)
                            .method_7895(32)
            )
    );

    /**
     * Also a custom subclass, but only method_7889(1) is applied, so no method_7895 value is set.
     * LEVEL_UP_DNA below follows the same pattern.
     */
    public static final class_1792 OWNER_CHANGE_ITEM = registerItem(
            "owner_change_item",
            new OwnerChangeItem(
                    new class_1792.class_1793()
                            .method_7889(1)
            )
    );

    public static final class_1792 LEVEL_UP_DNA = registerItem(
            "level_up_dna",
            new LevelUpDnaItem(
                    new class_1792.class_1793()
                            .method_7889(1)
            )
    );

    /**
     * From here to the end of the fields, every item is a plain class_1792 with default settings,
     * so the items differ only by their registry id.
     */
    public static final class_1792 SMILE_ROBOT_TYPE1_CONTRACT_ITEM = registerItem(
            "smile_robot_type1_contract_item",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SMILE_ROBOT_TYPE_G_CONTRACT_ITEM = registerItem(
            "smile_robot_type_g_contract_item",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE = registerItem(
            "smile_robot_type_c_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 LOST_BOY_NOEL_BOND_CERTIFICATE = registerItem(
            "lost_boy_noel_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 LITHRAGON_BOND_CERTIFICATE = registerItem(
            "lithragon_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 MOLDY_BOND_CERTIFICATE = registerItem(
            "moldy_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 MOLGAL_EVO_CORE = registerItem(
            "molgal_evo_core",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 VOODOL_BOND_CERTIFICATE = registerItem(
            "voodol_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SCARVA_BOND_CERTIFICATE = registerItem(
            "scarva_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SYLPHORA_BOND_CERTIFICATE = registerItem(
            "sylphora_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SYLPHORA_BLOOM_EVO_CORE = registerItem(
            "sylphora_bloom_evo_core",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 GRAIL_ARBITER_BOND_CERTIFICATE = registerItem(
            "grail_arbiter_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SOUL_RIDER_KHARON_BOND_CERTIFICATE = registerItem(
            "soul_rider_kharon_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DIZIMP_BOND_CERTIFICATE = registerItem(
            "dizimp_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SPINDRA_BOND_CERTIFICATE = registerItem(
            "spindra_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 INFERNO_IMP_BOND_CERTIFICATE = registerItem(
            "inferno_imp_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 STONE_BASTION_BOND_CERTIFICATE = registerItem(
            "stone_bastion_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 IRON_CRUSHER_BOND_CERTIFICATE = registerItem(
            "iron_crusher_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DOMINUS_GRAELION_BOND_CERTIFICATE = registerItem(
            "dominus_graelion_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SMILE_ROBOT_TYPE_S_BOND_CERTIFICATE = registerItem(
            "smile_robot_type_s_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 CREEATER_BOND_CERTIFICATE = registerItem(
            "creeater_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 CARVAS_EVO_CORE = registerItem(
            "carvas_evo_core",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 LUNARIS_BOND_CERTIFICATE = registerItem(
            "lunaris_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 RAIZ_BOND_CERTIFICATE = registerItem(
            "raiz_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 BREAK_GEAR_BOND_CERTIFICATE = registerItem(
            "break_gear_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 MALIDIX_BOND_CERTIFICATE = registerItem(
            "malidix_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 RAIN_GOLEM_BOND_CERTIFICATE = registerItem(
            "rain_golem_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 PRAYING_ONE_SERAPHIM_BOND_CERTIFICATE = registerItem(
            "praying_one_seraphim_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 BANDIT_MALE_BOND_CERTIFICATE = registerItem(
            "bandit_male_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SAND_SLIME_BOND_CERTIFICATE = registerItem(
            "sand_slime_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 EVO_CORE_SAND_SLIME_DUNE = registerItem(
            "evo_core_sand_slime_dune",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 SAND_SLIME_OASIS_EVOLUTION_CORE = registerItem(
            "sand_slime_oasis_evolution_core",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 ARCANE_ARMAMENT_AEGIS_BOND_CERTIFICATE = registerItem(
            "arcane_armament_aegis_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 ARCANE_ARMAMENT_GLADIUS_BOND_CERTIFICATE = registerItem(
            "arcane_armament_gladius_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 NIGHTGRIZZ_BOND_CERTIFICATE = registerItem(
            "nightgrizz_bond_certificate",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 LITHRAGON_PRIME_EVO_CORE = registerItem(
            "lithragon_prime_evo_core",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 LITHRAGON_COLOSSUS_EVO_CORE = registerItem(
            "lithragon_colossus_evo_core",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 LITHRAGON_TYRANT_EVO_CORE = registerItem(
            "lithragon_tyrant_evo_core",
            new class_1792(new class_1792.class_1793())
    );


    /**
     * Holds the spawn eggs collected by registerConfiguredSpawnEggs, in the order allSpawnData
     * yields them, with no duplicates. It is declared after the item fields, so it is initialized
     * after they register. That order is harmless because registerItem never touches this list.
     */
    private static final List<class_1792> CONFIGURED_SPAWN_EGGS = new ArrayList<>();

    /**
     * Registers the item in field_41178 under the id bondcraft:name through
     * class_2378.method_10230 and returns that call's result. This lets each field initializer
     * register and assign its item in one expression.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("bondcraft", name), item);
    }

    /**
     * Walks every spawn data entry and registers or reuses one egg for each entry that has its egg
     * enabled. Because an existing id is looked up before registering, running this again, or
     * having two entries with the same method_12832 value, yields the already registered egg. In
     * that case the later entry's entity type and colors are ignored.
     */
    private static void registerConfiguredSpawnEggs() {
        for (BondCraftSpawnData data : BondCraftSpawnRules.allSpawnData()) {
            if (!data.spawnEggEnabled()) {
                continue;
            }

            // Only the method_12832 value of the mob id is used for the name. For example, a value
            // of "sand_slime" gives the item name sand_slime_spawn_egg and the id
            // bondcraft:sand_slime_spawn_egg.
            String itemName = data.mobId().method_12832() + "_spawn_egg";
            class_2960 itemId = new class_2960("bondcraft", itemName);

            // method_17966 returns an Optional, and orElseGet defers building the class_1826 egg.
            // A new egg is therefore created with the entry's entity type and two colors, and
            // registered, only when no item has this id yet.
            class_1792 item = class_7923.field_41178.method_17966(itemId).orElseGet(() -> registerItem(
                    itemName,
                    new class_1826(
                            data.entityType(),
                            data.spawnEggPrimaryColor(),
                            data.spawnEggSecondaryColor(),
                            new class_1792.class_1793()
                    )
            ));

            // Skips an item that is already in the list, so a repeated run or a shared id still
            // leaves exactly one list entry per egg.
            if (!CONFIGURED_SPAWN_EGGS.contains(item)) {
                CONFIGURED_SPAWN_EGGS.add(item);
            }
        }
    }

    /**
     * Returns a read-only view over the live list rather than a copy. Callers see eggs added
     * later, but any attempt to change the list throws UnsupportedOperationException.
     */
    public static List<class_1792> getConfiguredSpawnEggs() {
        return Collections.unmodifiableList(CONFIGURED_SPAWN_EGGS);
    }

    /**
     * Each call registers two more item group listeners and reruns egg collection. Calling it
     * twice would therefore add every entry to each group twice, even though no item is registered
     * twice.
     */
    public static void registerModItems() {
        // Must come before the listeners fire, because both read CONFIGURED_SPAWN_EGGS when a
        // group is built, not when the listener is registered. If no entry has its egg enabled,
        // the list is empty and no eggs appear.
        registerConfiguredSpawnEggs();

        // The order of the method_45421 calls sets the order of entries in group field_41062. The
        // heal spray comes first, then the owner change, level up, contract and certificate items,
        // then the evo and evolution cores. Every static item field of this class appears here
        // exactly once. A new field must also be listed here, or it is registered but missing from
        // this group.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> {
            entries.method_45421(HEAL_SPRAY);
            entries.method_45421(DOMINUS_VOLDIS_BOND_CERTIFICATE);
            entries.method_45421(OWNER_CHANGE_ITEM);
            entries.method_45421(LEVEL_UP_DNA);
            entries.method_45421(SMILE_ROBOT_TYPE1_CONTRACT_ITEM);
            entries.method_45421(SMILE_ROBOT_TYPE_G_CONTRACT_ITEM);
            entries.method_45421(SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE);
            entries.method_45421(LOST_BOY_NOEL_BOND_CERTIFICATE);
            entries.method_45421(LITHRAGON_BOND_CERTIFICATE);
            entries.method_45421(MOLDY_BOND_CERTIFICATE);
            entries.method_45421(VOODOL_BOND_CERTIFICATE);
            entries.method_45421(SCARVA_BOND_CERTIFICATE);
            entries.method_45421(SYLPHORA_BOND_CERTIFICATE);
            entries.method_45421(GRAIL_ARBITER_BOND_CERTIFICATE);
            entries.method_45421(SOUL_RIDER_KHARON_BOND_CERTIFICATE);
            entries.method_45421(DIZIMP_BOND_CERTIFICATE);
            entries.method_45421(SPINDRA_BOND_CERTIFICATE);
            entries.method_45421(INFERNO_IMP_BOND_CERTIFICATE);
            entries.method_45421(STONE_BASTION_BOND_CERTIFICATE);
            entries.method_45421(IRON_CRUSHER_BOND_CERTIFICATE);
            entries.method_45421(DOMINUS_GRAELION_BOND_CERTIFICATE);
            entries.method_45421(SMILE_ROBOT_TYPE_S_BOND_CERTIFICATE);
            entries.method_45421(CREEATER_BOND_CERTIFICATE);
            entries.method_45421(LUNARIS_BOND_CERTIFICATE);
            entries.method_45421(RAIZ_BOND_CERTIFICATE);
            entries.method_45421(BREAK_GEAR_BOND_CERTIFICATE);
            entries.method_45421(MALIDIX_BOND_CERTIFICATE);
            entries.method_45421(RAIN_GOLEM_BOND_CERTIFICATE);
            entries.method_45421(PRAYING_ONE_SERAPHIM_BOND_CERTIFICATE);
            entries.method_45421(BANDIT_MALE_BOND_CERTIFICATE);
            entries.method_45421(SAND_SLIME_BOND_CERTIFICATE);
            entries.method_45421(ARCANE_ARMAMENT_AEGIS_BOND_CERTIFICATE);
            entries.method_45421(ARCANE_ARMAMENT_GLADIUS_BOND_CERTIFICATE);
            entries.method_45421(NIGHTGRIZZ_BOND_CERTIFICATE);
            // From here on only core items are added, kept together after all the certificates.
            entries.method_45421(MOLGAL_EVO_CORE);
            entries.method_45421(SYLPHORA_BLOOM_EVO_CORE);
            entries.method_45421(CARVAS_EVO_CORE);
            entries.method_45421(LITHRAGON_PRIME_EVO_CORE);
            entries.method_45421(LITHRAGON_COLOSSUS_EVO_CORE);
            entries.method_45421(LITHRAGON_TYRANT_EVO_CORE);
            entries.method_45421(EVO_CORE_SAND_SLIME_DUNE);
            entries.method_45421(SAND_SLIME_OASIS_EVOLUTION_CORE);
            // 設定で有効なスポーンエッグを機能的アイテムタブにも追加する。
            for (class_1792 spawnEgg : getConfiguredSpawnEggs()) {
                entries.method_45421(spawnEgg);
            }
        });

        // Adds the same configured eggs to a second group, field_40205, so each enabled egg shows
        // in both groups. None of the static item fields above is added to this group.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).register(entries -> {
            for (class_1792 spawnEgg : getConfiguredSpawnEggs()) {
                entries.method_45421(spawnEgg);
            }
        });
    }
}
