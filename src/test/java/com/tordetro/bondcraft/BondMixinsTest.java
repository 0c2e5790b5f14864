/*
 * Verifies the mixin configuration against the running game and checks the reward-tracking state
 * that mixins add to mobs. The first test builds mixin class names from the JSON resource, reads
 * each mixin's own @Mixin annotation from bytecode with ASM to find its targets, audits and loads
 * those targets, and requires the set the Mixin library reports to equal the listed set. The
 * second test traces which attacker, owner and tick a damaged mob records and what a save and load
 * keeps.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** Each mixin of bondcraft.mixins.json is applied without error and runs in the game. */
class BondMixinsTest {
	@Test
	void everyListedMixinIsAppliedToItsLoadedTarget() throws Exception {
		BondTestSupport.overworld();
		Set<String> listed = new TreeSet<>();
		try (Reader in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("bondcraft.mixins.json"), StandardCharsets.UTF_8)) {
			JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
			for (String list : new String[] {"mixins", "client"}) {
				// Entries in both arrays are relative to the "package" value, which is prefixed to
				// give full class names.
				for (JsonElement name : json.getAsJsonArray(list)) listed.add(json.get("package").getAsString() + "." + name.getAsString());
			}
		}
		Set<String> targets = new TreeSet<>();
		for (String mixin : listed) targets.addAll(targetsOf(mixin));

		// Auditing and then loading every target with initialization makes the transformations
		// happen before the applied mixins are collected.
		MixinEnvironment.getCurrentEnvironment().audit();
		for (String target : targets) Class.forName(target, true, getClass().getClassLoader());
		Set<String> applied = new TreeSet<>();
		for (String mixin : listed) Mixins.getMixinsForClass(mixin).forEach(info -> applied.add(info.getClassName()));

		// TreeSets on both sides make the comparison independent of order and print sorted names
		// on failure.
		assertEquals(listed, applied);
	}

	@Test
	void modDamageRecordsTheCoinRewardStateOnTheMob() {
		class_3222 owner = BondTestSupport.joinPlayer("MixinsOwner");
		owner.method_14251(BondTestSupport.overworld(), 60500, 64, 0, 0, 0);
		LithragonEntity ally = BondTestSupport.spawn(ModEntities.LITHRAGON, 60501, 64, 0);
		BondTestSupport.contract(owner, ally, ModItems.LITHRAGON_BOND_CERTIFICATE);
		MoldyEntity wild = BondTestSupport.spawn(ModEntities.MOLDY, 60503, 64, 0);
		BondCoinRewardState state = (BondCoinRewardState) wild;

		// A hit from the owner leaves the attacker UUID unset; only the ally's attack records
		// ally, owner and the current world tick.
		owner.method_7324(wild);
		assertNull(state.bondcraft$getLastBondcraftAttackerUuid());
		ally.method_6121(wild);

		assertEquals(ally.method_5667(), state.bondcraft$getLastBondcraftAttackerUuid());
		assertEquals(owner.method_5667(), state.bondcraft$getLastBondcraftOwnerUuid());
		assertEquals(BondTestSupport.overworld().method_8510(), state.bondcraft$getLastBondcraftDamageTick());
		// The saved tag has no reward-given key yet, and a freshly created Moldy loaded from it
		// keeps the owner UUID.
		class_2487 saved = wild.method_5647(new class_2487());
		assertFalse(saved.method_10545("bondcraftRewardGiven"));
		MoldyEntity loaded = ModEntities.MOLDY.method_5883(BondTestSupport.overworld());
		loaded.method_5651(saved);
		assertEquals(owner.method_5667(), ((BondCoinRewardState) loaded).bondcraft$getLastBondcraftOwnerUuid());
		ally.method_31472();
		wild.method_31472();
	}

	/** The classes the mixin's own @Mixin annotation names (value and targets). */
	private Set<String> targetsOf(String mixinClass) throws IOException {
		Set<String> targets = new TreeSet<>();
		// Only the annotation is needed, so the class is read as a resource and method bodies are
		// skipped with SKIP_CODE.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(mixinClass.replace('.', '/') + ".class")) {
			new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
					return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
						@Override
						public AnnotationVisitor visitArray(String name) {
							return new AnnotationVisitor(Opcodes.ASM9) {
								@Override
								public void visit(String unused, Object value) {
									// Class literals arrive as ASM Type objects and strings are
									// turned from slash form to dotted names, so both kinds match
									// loadable class names.
									targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
								}
							};
						}
					};
				}
			}, ClassReader.SKIP_CODE);
		}
		return targets;
	}
}
