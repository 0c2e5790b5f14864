/*
 * Client-only startup that Fabric runs once on the game client. It maps every mob and projectile
 * entity type to a renderer factory. It also registers handlers that decode server packets and
 * pass the results to screens and HUD state on the client thread, and it attaches the per-tick
 * updates and HUD drawing callbacks. BondLevelUpHud, BondManagerClient and TargetInfoClientState
 * each appear both as packet sinks and in the tick listener, so the network fills their state and
 * each client tick advances it.
 */
package com.tordetro.bondcraft;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_953;

public class BondCraftClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Each mob type that BondCraft.onInitialize gives default attributes has its own renderer
		// class here, with the Lithragon variants further down.
		EntityRendererRegistry.register(ModEntities.DOMINUS_VOLDIS, DominusVoldisRenderer::new);
		// The only projectile with a dedicated renderer class; the six projectiles further down
		// share class_953::new.
		EntityRendererRegistry.register(ModEntities.VOLDIS_CURSE_PROJECTILE, VoldisCurseProjectileRenderer::new);
		EntityRendererRegistry.register(ModEntities.SMILE_ROBOT_TYPE1, SmileRobotType1Renderer::new);
		EntityRendererRegistry.register(ModEntities.SMILE_ROBOT_TYPE_G, SmileRobotTypeGRenderer::new);
		EntityRendererRegistry.register(ModEntities.SMILE_ROBOT_TYPE_C, SmileRobotTypeCRenderer::new);
		EntityRendererRegistry.register(ModEntities.LOST_BOY_NOEL, LostBoyNoelRenderer::new);
		EntityRendererRegistry.register(ModEntities.LITHRAGON, LithragonRenderer::new);
		EntityRendererRegistry.register(ModEntities.MOLDY, MoldyRenderer::new);
		EntityRendererRegistry.register(ModEntities.MOLGAL, MolgalRenderer::new);
		EntityRendererRegistry.register(ModEntities.VOODOL, VoodolRenderer::new);
		EntityRendererRegistry.register(ModEntities.SCARVA, ScarvaRenderer::new);
		EntityRendererRegistry.register(ModEntities.RIFT_WISP, RiftWispRenderer::new);
		EntityRendererRegistry.register(ModEntities.RIFT_REMNANT, RiftRemnantRenderer::new);
		EntityRendererRegistry.register(ModEntities.NYAN, NyanRenderer::new);
		EntityRendererRegistry.register(ModEntities.EIL, EilRenderer::new);
		EntityRendererRegistry.register(ModEntities.NAGI, NagiRenderer::new);
		EntityRendererRegistry.register(ModEntities.ROAN, RoanRenderer::new);
		EntityRendererRegistry.register(ModEntities.SYLPHORA, SylphoraRenderer::new);
		EntityRendererRegistry.register(ModEntities.SYLPHORA_BLOOM, SylphoraBloomRenderer::new);
		EntityRendererRegistry.register(ModEntities.GRAIL_ARBITER, GrailArbiterRenderer::new);
		EntityRendererRegistry.register(ModEntities.SOUL_RIDER_KHARON, SoulRiderKharonRenderer::new);
		EntityRendererRegistry.register(ModEntities.DIZIMP, DizimpRenderer::new);
		EntityRendererRegistry.register(ModEntities.SPINDRA, SpindraRenderer::new);
		EntityRendererRegistry.register(ModEntities.INFERNO_IMP, InfernoImpRenderer::new);
		EntityRendererRegistry.register(ModEntities.STONE_BASTION, StoneBastionRenderer::new);
		EntityRendererRegistry.register(ModEntities.IRON_CRUSHER, IronCrusherRenderer::new);
		EntityRendererRegistry.register(ModEntities.DOMINUS_GRAELION, DominusGraelionRenderer::new);
		EntityRendererRegistry.register(ModEntities.SMILE_ROBOT_TYPE_S, SmileRobotTypeSRenderer::new);
		EntityRendererRegistry.register(ModEntities.CREEATER, CreeaterRenderer::new);
		EntityRendererRegistry.register(ModEntities.CARVAS, CarvasRenderer::new);
		EntityRendererRegistry.register(ModEntities.LUNARIS, LunarisRenderer::new);
		EntityRendererRegistry.register(ModEntities.STARDUST, StardustRenderer::new);
		EntityRendererRegistry.register(ModEntities.RAIZ, RaizRenderer::new);
		EntityRendererRegistry.register(ModEntities.BREAK_GEAR, BreakGearRenderer::new);
		EntityRendererRegistry.register(ModEntities.MALIDIX, MalidixRenderer::new);
		EntityRendererRegistry.register(ModEntities.RAIN_GOLEM, RainGolemRenderer::new);
		EntityRendererRegistry.register(ModEntities.PRAYING_ONE_SERAPHIM, PrayingOneSeraphimRenderer::new);
		EntityRendererRegistry.register(ModEntities.BANDIT_MALE, BanditMaleRenderer::new);
		EntityRendererRegistry.register(ModEntities.SAND_SLIME, SandSlimeRenderer::new);
		EntityRendererRegistry.register(ModEntities.SAND_SLIME_DUNE, SandSlimeDuneRenderer::new);
		EntityRendererRegistry.register(ModEntities.SAND_SLIME_OASIS, SandSlimeOasisRenderer::new);
		EntityRendererRegistry.register(ModEntities.ARCANE_ARMAMENT_AEGIS, ArcaneArmamentAegisRenderer::new);
		EntityRendererRegistry.register(ModEntities.ARCANE_ARMAMENT_GLADIUS, ArcaneArmamentGladiusRenderer::new);
		EntityRendererRegistry.register(ModEntities.NIGHTGRIZZ, NightgrizzRenderer::new);
		EntityRendererRegistry.register(ModEntities.ARCANE_KNIGHT_NOEL, ArcaneKnightNoelRenderer::new);

		// The VOODOL_SKULL, INFERNAL_CORE, RAIZ_SPARK, RIFT_BOLT, HOLY_ORB and ANCIENT_SLASH
		// projectiles all use this same constructor reference instead of a renderer class of their
		// own.
		EntityRendererRegistry.register(
				ModEntities.VOODOL_SKULL_PROJECTILE,
				class_953::new
		);

		EntityRendererRegistry.register(
				ModEntities.INFERNAL_CORE_PROJECTILE,
				class_953::new
		);

		EntityRendererRegistry.register(
				ModEntities.RAIZ_SPARK_PROJECTILE,
				class_953::new
		);

		EntityRendererRegistry.register(
				ModEntities.RIFT_BOLT_PROJECTILE,
				class_953::new
		);

		EntityRendererRegistry.register(
				ModEntities.HOLY_ORB_PROJECTILE,
				class_953::new
		);

		EntityRendererRegistry.register(
				ModEntities.ANCIENT_SLASH_PROJECTILE,
				class_953::new
		);

		EntityRendererRegistry.register(ModEntities.LITHRAGON_PRIME, LithragonPrimeRenderer::new);
		EntityRendererRegistry.register(ModEntities.LITHRAGON_COLOSSUS, LithragonColossusRenderer::new);
		EntityRendererRegistry.register(ModEntities.LITHRAGON_TYRANT, LithragonTyrantRenderer::new);

		// Fabric runs this handler off the main client thread. The payload is therefore decoded
		// right away, and only the finished BondStatusData goes through client.execute, so the
		// screen change happens on the client thread. Decoding must stay outside the execute
		// lambda, because the buffer is only valid while the handler runs.
		ClientPlayNetworking.registerGlobalReceiver(
				BondStatusDisplay.STATUS_SCREEN_PACKET_ID,
				(client, handler, buf, responseSender) -> {
					BondStatusData statusData = BondStatusData.read(buf);

					client.execute(() -> {
						// A fresh BondStatusScreen is built for every status packet, so each one
						// shows a snapshot of that packet's data.
						client.method_1507(new BondStatusScreen(statusData));
					});
				}
		);

		// Same split as the status packet: decode here, then call BondLevelUpHud.show on the
		// client thread, where tick and render also touch that HUD.
		ClientPlayNetworking.registerGlobalReceiver(
				BondLevelUpNotifier.LEVEL_UP_PACKET_ID,
				(client, handler, buf, responseSender) -> {
					BondLevelUpData levelUpData = BondLevelUpData.read(buf);

					client.execute(() -> BondLevelUpHud.show(levelUpData));
				}
		);

		BondManagerClient.registerReceivers();
		BondCoinClient.registerReceivers();
		NyanShopClient.registerReceivers();
		TargetInfoClientState.registerReceivers();

		// Fires at the end of every client tick, including when no world is loaded.
		// BondLevelUpHud.tick takes no argument, while the manager and target-info ticks receive
		// the client.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			BondLevelUpHud.tick();
			BondManagerClient.tick(client);
			TargetInfoClientState.tick(client);
		});

		// Fabric runs these in registration order on each HUD frame. BondLevelUpHud therefore
		// draws first, and TargetInfoRenderer draws over both earlier layers.
		HudRenderCallback.EVENT.register(BondLevelUpHud::render);
		HudRenderCallback.EVENT.register(BondPartyHud::render);
		HudRenderCallback.EVENT.register(TargetInfoRenderer::render);
	}
}
