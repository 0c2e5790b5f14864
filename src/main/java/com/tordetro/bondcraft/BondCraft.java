/*
 * Mod entry point that Fabric calls once at startup to wire up the common side of the mod.
 * onInitialize first runs the static register methods of the content holders (entities, effects,
 * items, spawns). It then sets up the server packet receivers, the event-driven managers and the
 * command listener. Last, it pairs each mob entity type from ModEntities with the attribute
 * builder its entity class creates. The constants are switches other classes read: MOD_ID names
 * the logger, and every DEBUG_* flag is fixed at false except the Voldis one, which reads its JVM
 * system property once when this class loads.
 */
package com.tordetro.bondcraft;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_155;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BondCraft implements ModInitializer {
	/**
	 * Used as the SLF4J logger name below. The /bondcraft command root in BondCraftCommands spells
	 * the same string as a literal rather than using this constant, so renaming one means changing
	 * both.
	 */
	public static final String MOD_ID = "bondcraft";

	// Debug logs currently OFF.
	public static final boolean DEBUG_BOND_TAME_LOGS = false;
	/**
	 * These flags are compile-time constants, so Java copies their values into every class that
	 * reads them. After flipping one here, those reading classes must be recompiled too, or they
	 * keep the old value.
	 */
	public static final boolean DEBUG_ASSISTED_SPAWN_LOGS = false;
	public static final boolean DEBUG_TYPE_G_ATTACK_LOGS = false;
	public static final boolean DEBUG_ATTACK_LOGS = false;
	public static final boolean DEBUG_BOND_MANAGER_HP_LOGS = false;
	public static final boolean DEBUG_BOND_STAT_LOGS = false;
	public static final boolean DEBUG_PARTY_TARGET_LOGS = false;
	public static final boolean DEBUG_WILD_TARGET_LOGS = false;
	public static final boolean DEBUG_DOWN_CHECK_LOGS = false;
	public static final boolean DEBUG_SAFE_RESPAWN_LOGS = false;
	public static final boolean DEBUG_LITHRAGON_SPAWN_LOGS = false;
	public static final boolean DEBUG_PARTY_SYNC_LOGS = false;
	public static final boolean DEBUG_HUD_DATA_LOGS = false;
	public static final boolean DEBUG_TYPE_SYNERGY_LOGS = false;
	public static final boolean DEBUG_PARTY_COMBAT_LOGS = false;
	public static final boolean DEBUG_DOWNED_COMBAT_GUARD_LOGS = false;
	public static final boolean DEBUG_FUSION_LOGS = false;
	// Voldis logs are controlled by the bondcraft.debugVoldisDamage system property.
	public static final boolean DEBUG_VOLDIS_DAMAGE_LOGS =
			Boolean.getBoolean("bondcraft.debugVoldisDamage");
	/**
	 * Shared with other classes; BondCraftCommands logs its registration message through this same
	 * logger.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Fabric calls this once per game launch, on both client and dedicated server. The content
	 * registries come first, and they should stay ahead of the later steps when reordering,
	 * because the attribute pairs below read ModEntities fields.
	 */
	@Override
	public void onInitialize() {
		// Clear this shared-constants flag before anything is registered.
		class_155.field_25135 = false;

		ModEntities.registerModEntities();
		ModEffects.registerModEffects();
		ModItems.registerModItems();
		ModSpawns.registerModSpawns();
		// Server-side receivers only. The client registers its own receivers through
		// BondManagerClient and NyanShopClient in BondCraftClient.
		BondManagerNetworking.registerServerReceivers();
		NyanShopNetworking.registerServerReceivers();
		BondSafeRespawnManager.register();
		StartingSpawnManager.registerEvents();
		StartingVillageManager.register();
		PortalResidueManager.register();
		PortalResidueAmbientEffects.register();
		BondTypeSynergyManager.register();
		RainGolemPressureTracker.register();
		BondPartyCombatManager.register();
		// This only adds a CommandRegistrationCallback listener. The /bondcraft tree, with the
		// starting-village and portal-residue sub-commands, is built later, each time the server
		// fires that event.
		BondCraftCommands.register();
		StartingVillageMonsterProtection.register();
		BondCoinManager.register();
		BondCoinKillRewardManager.register();

		// Each block below pairs one mob type with the result of calling method_26866 on what its
		// class's createAttributes returns. The projectile types that BondCraftClient gives
		// renderers get no entry here. A new mob needs a pair here and a renderer line in
		// BondCraftClient, and the two lists currently cover the same 47 mob types.
		FabricDefaultAttributeRegistry.register(
				ModEntities.DOMINUS_VOLDIS,
				DominusVoldisEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SMILE_ROBOT_TYPE1,
				SmileRobotType1Entity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SMILE_ROBOT_TYPE_G,
				SmileRobotTypeGEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SMILE_ROBOT_TYPE_C,
				SmileRobotTypeCEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.LOST_BOY_NOEL,
				LostBoyNoelEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.LITHRAGON,
				LithragonEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.MOLDY,
				MoldyEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.MOLGAL,
				MolgalEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.VOODOL,
				VoodolEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SCARVA,
				ScarvaEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.RIFT_WISP,
				RiftWispEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.RIFT_REMNANT,
				RiftRemnantEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.NYAN,
				NyanEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.EIL,
				EilEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.NAGI,
				NagiEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.ROAN,
				RoanEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SYLPHORA,
				SylphoraEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SYLPHORA_BLOOM,
				SylphoraBloomEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.GRAIL_ARBITER,
				GrailArbiterEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SOUL_RIDER_KHARON,
				SoulRiderKharonEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.DIZIMP,
				DizimpEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SPINDRA,
				SpindraEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.INFERNO_IMP,
				InfernoImpEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.STONE_BASTION,
				StoneBastionEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.IRON_CRUSHER,
				IronCrusherEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.DOMINUS_GRAELION,
				DominusGraelionEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
			ModEntities.SMILE_ROBOT_TYPE_S,
			SmileRobotTypeSEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
			ModEntities.CREEATER,
			CreeaterEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
			ModEntities.CARVAS,
			CarvasEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.LUNARIS,
				LunarisEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.STARDUST,
				StardustEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.RAIZ,
				RaizEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.BREAK_GEAR,
				BreakGearEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.MALIDIX,
				MalidixEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.RAIN_GOLEM,
				RainGolemEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.PRAYING_ONE_SERAPHIM,
				PrayingOneSeraphimEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.BANDIT_MALE,
				BanditMaleEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SAND_SLIME,
				SandSlimeEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SAND_SLIME_DUNE,
				SandSlimeDuneEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.SAND_SLIME_OASIS,
				SandSlimeOasisEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.ARCANE_ARMAMENT_AEGIS,
				ArcaneArmamentAegisEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.ARCANE_ARMAMENT_GLADIUS,
				ArcaneArmamentGladiusEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.NIGHTGRIZZ,
				NightgrizzEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.ARCANE_KNIGHT_NOEL,
				ArcaneKnightNoelEntity.createAttributes().method_26866()
		);

		// The three Lithragon variants are grouped at the end, both here and in the renderer list
		// of BondCraftClient.
		FabricDefaultAttributeRegistry.register(
				ModEntities.LITHRAGON_PRIME,
				LithragonPrimeEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.LITHRAGON_COLOSSUS,
				LithragonColossusEntity.createAttributes().method_26866()
		);

		FabricDefaultAttributeRegistry.register(
				ModEntities.LITHRAGON_TYRANT,
				LithragonTyrantEntity.createAttributes().method_26866()
		);

		// Logged last, so seeing this line confirms that every registration above returned without
		// throwing.
		LOGGER.info("BondCraft STARTED!!!");
	}
}
