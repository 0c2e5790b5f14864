/*
 * Checks that the classpath holds the resources the mod's content needs. These are language
 * entries for keys from registries, key bindings, enums and string constants in the compiled
 * classes, plus item model files and renderer textures, GeckoLib models and animation files. A
 * resource is found by mapping an identifier's namespace and path to "assets/<namespace>/<path>"
 * through the class loader, and only identifiers in the mod's own namespace must exist. The
 * renderer test spawns one entity per registered renderer factory and drives its animation
 * controllers through tame, movement and trigger states. It then checks that every animation name
 * they play is a key in the model's animation file.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_2940;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_5250;
import net.minecraft.class_5617;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_898;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Translation keys, GeckoLib assets and animation names, textures and item models exist for every message, entity and item. */
class BondResourcesTest {
	/**
	 * Matches a whole literal only: one of five prefixes, then ".bondcraft.", then lowercase
	 * letters, digits, underscores and dots, ending on a non-dot. So
	 * "message.bondcraft.party.full" matches, but a prefix such as "ui.bondcraft.synergy." that is
	 * completed by concatenation does not. Keys built that way have to be listed by hand in the
	 * registration test.
	 */
	private static final Pattern CODE_KEY = Pattern.compile("(message|ui|dialogue|passive|ability)\\.bondcraft\\.[a-z0-9_.]*[a-z0-9_]");

	@Test
	void registeredContentHasTranslations() {
		// Called before any registry is read, for its side effects only; the returned world is not
		// used.
		BondTestSupport.overworld();
		List<String> keys = new ArrayList<>();
		// Each of the three id sets is cut down to the mod's namespace, and every remaining id is
		// turned into its key through the element that method_10223 looks up.
		class_7923.field_41177.method_10235().stream().filter(BondResourcesTest::own).forEach(id -> keys.add(class_7923.field_41177.method_10223(id).method_5882()));
		class_7923.field_41178.method_10235().stream().filter(BondResourcesTest::own).forEach(id -> keys.add(class_7923.field_41178.method_10223(id).method_7876()));
		class_7923.field_41174.method_10235().stream().filter(BondResourcesTest::own).forEach(id -> keys.add(class_7923.field_41174.method_10223(id).method_5567()));
		// Each key binding adds two strings, its id and its category.
		for (class_304 key : KeyBindingHelper.getKeyBindings()) {
			keys.add(key.getId());
			keys.add(key.getCategory());
		}
		// Pins the number of keys gathered before the enum keys are added, so adding or removing
		// own registry entries or key bindings changes this total and must be matched here.
		assertEquals(54 + 42 + 33 + 1 + 3 * 2, keys.size());
		Stream.of(BondMobClass.values()).forEach(c -> keys.add(c.getTranslationKey()));
		Stream.of(BondMobType.values()).forEach(t -> keys.add(t.getTranslationKey()));
		Stream.of(BondManagerSortType.values()).forEach(s -> keys.add(s.getTranslationKey()));
		// The cast throws ClassCastException if displayName returns some other text type.
		Stream.of(BondBehaviorMode.values()).forEach(m -> keys.add(((class_5250) m.displayName()).getKey()));
		// Built by concatenation because the literal scan cannot see these keys; every synergy
		// needs both a name entry and an effect entry.
		for (BondTypeSynergy synergy : BondTypeSynergy.values()) {
			keys.add("ui.bondcraft.synergy." + synergy.name().toLowerCase() + ".name");
			keys.add("ui.bondcraft.synergy." + synergy.name().toLowerCase() + ".effect");
		}

		// Comparing with an empty list makes a failure print every missing key at once, not just
		// the first.
		assertEquals(List.of(), missingFromLang(keys));
	}

	@Test
	void codeLiteralKeysHaveTranslations() throws Exception {
		// Resolves where BondCraft's compiled classes were loaded from; Files.walk then visits
		// every file beneath that location.
		Path classes = Path.of(BondCraft.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// A TreeSet drops a key used by many classes down to one entry and keeps the report
		// sorted.
		Set<String> keys = new TreeSet<>();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
				ClassReader reader = new ClassReader(Files.readAllBytes(file));
				// One buffer sized to the longest string in this class is reused for every
				// readUTF8 call.
				char[] buffer = new char[reader.getMaxStringLength()];
				// Index 0 of the constant pool holds no item, so the scan starts at 1. A zero
				// offset marks a slot with no item of its own. The byte just before an item's
				// offset is its tag, and tag 8 is a CONSTANT_String whose content is an index that
				// readUTF8 follows to the text.
				for (int i = 1; i < reader.getItemCount(); i++) {
					int offset = reader.getItem(i);
					if (offset > 0 && reader.b[offset - 1] == 8) {
						String literal = reader.readUTF8(offset, buffer);
						if (CODE_KEY.matcher(literal).matches()) keys.add(literal);
					}
				}
			}
		}

		// Guards against a pass with nothing checked: if the walk hit the wrong location or found
		// no strings, an empty set would have no missing keys.
		assertFalse(keys.size() < 200, "found only " + keys.size() + " literal keys in " + classes);
		assertEquals(List.of(), missingFromLang(keys));
	}

	@Test
	void everyItemHasAModel() {
		BondTestSupport.overworld();
		List<String> missing = new ArrayList<>();
		// Maps each own item id to "models/item/<path>.json" in the same namespace; for example
		// "bondcraft:foo" is looked up as assets/bondcraft/models/item/foo.json.
		class_7923.field_41178.method_10235().stream().filter(BondResourcesTest::own)
				.map(id -> new class_2960(id.method_12836(), "models/item/" + id.method_12832() + ".json"))
				.filter(path -> !exists(path)).forEach(path -> missing.add(path.toString()));

		assertEquals(List.of(), missing);
	}

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	void renderersFindTheirModelsTexturesAndAnimations() throws Exception {
		BondTestSupport.overworld();
		// One renderer context is shared by every factory.
		class_5617.class_5618 context = new class_5617.class_5618(new class_898());
		List<String> missing = new ArrayList<>();
		int geckoRenderers = 0;
		// The += runs before each spawn, so the first entity lands at x 60016 and each later one
		// 16 blocks further on.
		double x = 60000;
		for (var entry : EntityRendererRegistry.getFactories().entrySet()) {
			class_1297 entity = BondTestSupport.spawn(entry.getKey(), x += 16, 64, 0);
			class_897 renderer = entry.getValue().create(context);
			// Every renderer's texture is checked; for renderers that are not GeckoLib renderers,
			// this is the only check.
			check(renderer.method_3931(entity), missing);
			if (renderer instanceof GeoEntityRenderer geo) {
				geckoRenderers++;
				GeoModel model = geo.getGeoModel();
				check(model.getModelResource((GeoEntity) entity), missing);
				class_2960 animations = model.getAnimationResource((GeoEntity) entity);
				// Names are compared only when the animation file exists, because read cannot open
				// a missing resource.
				if (check(animations, missing)) {
					// The keys of the file's top-level "animations" object are the names it
					// defines.
					Set<String> names = read(animations).getAsJsonObject("animations").keySet();
					for (String played : playedAnimations(entity)) {
						if (!names.contains(played)) missing.add(animations + " lacks " + played);
					}
				}
			}
			// Each entity is discarded right after its checks, so spawned entities don't pile up
			// in the world.
			entity.method_31472();
		}

		// Expected number of GeckoLib renderers among the registered factories; adding or removing
		// such a renderer changes it.
		assertEquals(44, geckoRenderers);
		assertEquals(List.of(), missing);
	}

	/** The animations the controllers play: wild and tamed, idle and moving, each attack-like tracked value set alone and all together. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Set<String> playedAnimations(class_1297 entity) throws IllegalAccessException {
		class_2945 tracker = entity.method_5841();
		List<class_2940> triggers = new ArrayList<>();
		// Walks up the class chain, stopping before Object, so triggers declared on superclasses
		// are found too; the fields are static, so get(null) reads them.
		for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == class_2940.class
						&& field.getName().matches(".*(ATTACK|JUDG|ACTION|AIRBORNE).*")) {
					field.setAccessible(true);
					triggers.add((class_2940) field.get(null));
				}
			}
		}
		// Starting values are captured before any change. They serve as the off value and, by
		// their runtime type, decide which on value gets written.
		List<Object> defaults = triggers.stream().map(key -> (Object) tracker.method_12789(key)).toList();
		Set<String> played = new TreeSet<>();
		for (boolean tamed : new boolean[] {false, true}) {
			if (entity instanceof BondTameable tameable) tameable.bondcraft$setTamed(tamed);
			// Round -1 leaves every trigger off, round i turns on trigger i alone, and round
			// triggers.size() turns all of them on. With two triggers that is rounds -1, 0, 1 and
			// 2, each run for values 1 to 3, two movement passes and two tame states, giving 48
			// process calls per controller.
			for (int round = -1; round <= triggers.size(); round++) {
				for (int value = 1; value <= 3; value++) {
					for (int i = 0; i < triggers.size(); i++) {
						Object initial = defaults.get(i);
						boolean on = round == i || round == triggers.size();
						// Boolean triggers become TRUE, Integer ones take the loop value 1 to 3,
						// and String ones become "attack_2". Any other type keeps its initial
						// value, so an entity with only Boolean triggers repeats the same state
						// for every value.
						tracker.method_12778(triggers.get(i), !on ? initial : initial instanceof Boolean ? Boolean.TRUE
								: initial instanceof Integer ? Integer.valueOf(value) : initial instanceof String ? "attack_2" : initial);
					}
					for (boolean moving : new boolean[] {false, true}) {
						// field_6014 differs from method_23317() by 0.3 only in the moving pass,
						// which matches the nonzero limb swing amount and the moving flag passed
						// to AnimationState.
						entity.field_6014 = entity.method_23317() - (moving ? 0.3 : 0.0);
						GeoEntity geo = (GeoEntity) entity;
						for (Object controller : geo.getAnimatableInstanceCache().getManagerForId(entity.method_5628()).getAnimationControllers().values()) {
							AnimationController c = (AnimationController) controller;
							c.process(new AnimationState(geo, 0.0F, moving ? 0.3F : 0.0F, 0.0F, moving));
							RawAnimation current = c.getCurrentRawAnimation();
							// A controller with no current animation adds nothing. Otherwise every
							// stage name of its raw animation is recorded, so a chain of
							// animations contributes all of its names.
							if (current != null) current.getAnimationStages().forEach(stage -> played.add(stage.animationName()));
						}
					}
				}
			}
		}
		// Puts each tracked trigger back to the value captured before the loops.
		for (int i = 0; i < triggers.size(); i++) tracker.method_12778(triggers.get(i), defaults.get(i));
		return played;
	}

	private static boolean own(class_2960 id) {
		return id.method_12836().equals(BondCraft.MOD_ID);
	}

	/**
	 * Returns true when the resource is outside the mod's namespace or is present. Otherwise it
	 * records the id and returns false, so callers can skip reading a file that isn't there.
	 */
	private static boolean check(class_2960 resource, List<String> missing) {
		if (!own(resource) || exists(resource)) return true;
		missing.add(resource.toString());
		return false;
	}

	private static boolean exists(class_2960 resource) {
		// For example "bondcraft:textures/x.png" becomes the classpath resource
		// "assets/bondcraft/textures/x.png".
		return BondResourcesTest.class.getClassLoader().getResource("assets/" + resource.method_12836() + "/" + resource.method_12832()) != null;
	}

	private static JsonObject read(class_2960 resource) throws IOException {
		// Callers must make sure the resource exists: a missing one gives a null stream, and the
		// InputStreamReader constructor then throws NullPointerException.
		try (InputStream in = BondResourcesTest.class.getClassLoader().getResourceAsStream("assets/" + resource.method_12836() + "/" + resource.method_12832())) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/**
	 * Reads the English language file on every call and returns the absent keys in iteration
	 * order, listing a duplicate each time it occurs.
	 */
	private static List<String> missingFromLang(Iterable<String> keys) {
		JsonObject lang;
		try {
			lang = read(new class_2960(BondCraft.MOD_ID, "lang/en_us.json"));
		} catch (IOException e) {
			// Turns the checked IOException into a test failure, so callers need no throws clause.
			throw new AssertionError(e);
		}
		List<String> missing = new ArrayList<>();
		for (String key : keys) if (!lang.has(key)) missing.add(key);
		return missing;
	}
}
