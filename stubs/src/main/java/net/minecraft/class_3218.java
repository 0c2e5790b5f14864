// Stand-in for Minecraft's ServerWorld (class_3218): only what BondCraft calls.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
	/** Chunks within this many chunks of a player are loaded; the overworld also keeps those within SPAWN_CHUNK_RADIUS of its spawn. */
	public static final int VIEW_DISTANCE = 8, SPAWN_CHUNK_RADIUS = 10;

	private final MinecraftServer server;
	private final long seed;
	private final Path worldDir;
	private final class_26 persistentStateManager;
	private final class_3485 structureTemplateManager = new class_3485();
	private final class_3215 chunkManager = new class_3215(this);
	private final Set<Long> forcedChunks = new LinkedHashSet<>();
	private final Set<Long> loadedChunks = new HashSet<>();
	public boolean doDaylightCycle = true;

	public class_3218(MinecraftServer server, class_5321<class_1937> key, Path worldDir, long seed) {
		super(key, false, seed);
		this.server = server;
		this.seed = seed;
		this.worldDir = worldDir;
		this.persistentStateManager = new class_26(worldDir.resolve("data"));
	}

	public class_3218(MinecraftServer server, class_5321<class_1937> key, Path worldDir) {
		this(server, key, worldDir, 0L);
	}

	@Override public MinecraftServer method_8503() { return server; }
	@Override public class_3218 method_8410() { return this; }
	@Override public long method_8412() { return seed; }
	public class_26 method_17983() { return persistentStateManager; }
	public class_3485 method_14183() { return structureTemplateManager; }
	public class_3215 method_14178() { return chunkManager; }
	public void method_8554(class_2338 pos, float angle) { setSpawn(pos, angle); }
	public int method_19498(class_4076 sectionPos) { return 7; }

	/** One server tick: advances the clock, loads chunks around players, lets mobs despawn, ticks every entity and drops removed ones. */
	public void tick() {
		time++;
		if (doDaylightCycle) timeOfDay++;
		updateLoadedChunks();
		// Every entity ticks whether or not its chunk is loaded, while the game ticks only
		// entities in ticking chunks.
		for (class_1297 entity : new ArrayList<>(entities)) {
			if (entity instanceof class_1308 mob && !mob.method_31481()) mob.method_5982();
			if (!entity.method_31481()) entity.method_5773();
		}
		entities.removeIf(class_1297::method_31481);
	}

	/** Writes the persistent states, and the blocks, entities (players aside), time and spawn point to world.dat in the world's folder. */
	public void save() {
		persistentStateManager.method_125();
		class_2499 saved = new class_2499();
		for (class_1297 entity : getLoadedEntities()) {
			class_2487 nbt = new class_2487();
			if (!(entity instanceof class_1657) && entity.method_5662(nbt)) saved.add(nbt);
		}
		// Everything goes into one world.dat here, while the game stores level data in level.dat
		// and blocks and entities in per-chunk region files.
		class_2487 root = new class_2487();
		root.method_10566("Blocks", writeBlocks());
		root.method_10566("Entities", saved);
		root.method_10544("Time", time);
		root.method_10544("DayTime", timeOfDay);
		root.method_10569("SpawnX", method_43126().method_10263());
		root.method_10569("SpawnY", method_43126().method_10264());
		root.method_10569("SpawnZ", method_43126().method_10260());
		root.method_10548("SpawnAngle", spawnAngle);
		try {
			class_2507.write(root, worldDir.resolve("world.dat"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads back what save() wrote: time and spawn point, the blocks, then the entities, each added as a loading chunk adds it. */
	public void load() {
		Path file = worldDir.resolve("world.dat");
		if (!Files.exists(file)) return;
		class_2487 root;
		try {
			root = class_2507.read(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		time = root.method_10537("Time");
		timeOfDay = root.method_10537("DayTime");
		setSpawn(new class_2338(root.method_10550("SpawnX"), root.method_10550("SpawnY"), root.method_10550("SpawnZ")), root.method_10583("SpawnAngle"));
		readBlocks(root.method_10554("Blocks", 10));
		class_2499 saved = root.method_10554("Entities", 10);
		for (int i = 0; i < saved.size(); i++) {
			class_1297 entity = class_1299.method_17842(saved.method_10602(i), this, loaded -> loaded);
			if (entity != null) method_8649(entity);
		}
	}

	// Entities and players.
	@Override
	public boolean method_8649(class_1297 entity) {
		if (!super.method_8649(entity)) return false;
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
		return true;
	}

	public void addPlayer(class_3222 player) {
		if (super.method_8649(player)) {
			updateLoadedChunks();
			ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, this);
		}
	}

	public void removePlayer(class_3222 player) {
		removeEntity(player);
	}

	@Override
	public List<class_3222> method_18456() {
		return method_18766(player -> true);
	}

	public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
		List<class_3222> players = new ArrayList<>();
		for (class_1297 entity : getLoadedEntities()) {
			if (entity instanceof class_3222 player && predicate.test(player)) players.add(player);
		}
		return players;
	}

	public class_1297 method_14190(UUID uuid) {
		for (class_1297 entity : getLoadedEntities()) if (entity.method_5667().equals(uuid)) return entity;
		return null;
	}

	public Iterable<class_1297> method_27909() { return getLoadedEntities(); }

	// Effects: counted only; returns the number of players who would see them.
	public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
		particleCount += Math.max(count, 1);
		// Counts every player in the world and sends nothing, while the game sends particle
		// packets only to players within range and returns how many got one.
		return method_18456().size();
	}

	// Chunks.
	private static long chunkKey(int x, int z) { return (x & 0xFFFFFFFFL) | ((long) z << 32); }

	public boolean isChunkLoaded(int chunkX, int chunkZ) { return loadedChunks.contains(chunkKey(chunkX, chunkZ)); }

	@Override
	protected boolean isColumnLoaded(int chunkX, int chunkZ) { return isChunkLoaded(chunkX, chunkZ); }

	public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
		boolean changed = forced ? forcedChunks.add(chunkKey(chunkX, chunkZ)) : forcedChunks.remove(chunkKey(chunkX, chunkZ));
		if (changed) updateLoadedChunks();
		return changed;
	}

	/** Recomputes the loaded chunks (forced, around players, spawn chunks of the overworld) and fires CHUNK_LOAD for each newly loaded one. */
	public void updateLoadedChunks() {
		Set<Long> wanted = new LinkedHashSet<>(forcedChunks);
		if (method_27983() == field_25179) addSquare(wanted, method_43126().method_10263() >> 4, method_43126().method_10260() >> 4, SPAWN_CHUNK_RADIUS);
		for (class_3222 player : method_18456()) {
			addSquare(wanted, (int) Math.floor(player.method_23317()) >> 4, (int) Math.floor(player.method_23321()) >> 4, VIEW_DISTANCE);
		}
		// Chunks dropped here fire no CHUNK_UNLOAD, while the game fires that event as each chunk
		// unloads.
		loadedChunks.retainAll(wanted);
		for (long key : wanted) {
			if (loadedChunks.add(key)) {
				int x = (int) key, z = (int) (key >>> 32);
				ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, getChunkAt(x, z));
			}
		}
	}

	private static void addSquare(Set<Long> set, int centerX, int centerZ, int radius) {
		for (int x = centerX - radius; x <= centerX + radius; x++) {
			for (int z = centerZ - radius; z <= centerZ + radius; z++) set.add(chunkKey(x, z));
		}
	}

	// Biome search: the nearest sampled column (on a grid of horizontalStep around origin) whose biome matches, or null.
	public Pair<class_2338, class_6880<class_1959>> method_42108(Predicate<class_6880<class_1959>> predicate, class_2338 origin, int radius, int horizontalStep, int verticalStep) {
		boolean any = false;
		for (class_5321<class_1959> key : knownBiomes()) any |= predicate.test(class_1959.entryOf(key));
		if (!any) return null;
		int step = Math.max(1, horizontalStep);
		int ox = origin.method_10263(), oz = origin.method_10260();
		// verticalStep is ignored and every sample keeps the origin's Y, while the game also
		// samples heights verticalStep apart.
		for (int ring = 0; ring * step <= radius; ring++) {
			class_2338 best = null;
			class_6880<class_1959> bestEntry = null;
			long bestDistance = Long.MAX_VALUE;
			for (int dx = -ring; dx <= ring; dx++) {
				for (int dz = -ring; dz <= ring; dz++) {
					if (Math.abs(dx) != ring && Math.abs(dz) != ring) continue;
					int x = ox + dx * step, z = oz + dz * step;
					class_6880<class_1959> entry = class_1959.entryOf(biomeKeyAt(x, z));
					long distance = (long) (dx * step) * (dx * step) + (long) (dz * step) * (dz * step);
					if (distance < bestDistance && predicate.test(entry)) {
						best = new class_2338(x, origin.method_10264(), z);
						bestEntry = entry;
						bestDistance = distance;
					}
				}
			}
			if (best != null) return Pair.of(best, bestEntry);
		}
		return null;
	}
}
