// Stand-in for Minecraft's ServerPlayerEntity (class_3222): only what BondCraft calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
	public class_3244 field_13987;
	public MinecraftServer field_13995;
	private int permissionLevel;
	private class_5321 spawnPointDimension = class_1937.field_25179;
	private class_2338 spawnPoint;
	private float spawnAngle;
	private boolean spawnForced;
	private final class_3442 statHandler = new class_3442();

	public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
		super(class_1299.field_6097, world, profile);
		this.field_13995 = server;
		this.field_13987 = new class_3244(this);
	}

	public int getPermissionLevel() { return permissionLevel; }
	public void setPermissionLevel(int level) { this.permissionLevel = level; }

	public class_3218 method_51469() { return (class_3218) method_37908(); }
	public class_3442 method_14248() { return statHandler; }

	public class_2338 method_26280() { return spawnPoint; }
	public class_5321 getSpawnPointDimension() { return spawnPointDimension; }
	public float getSpawnAngle() { return spawnAngle; }
	public boolean isSpawnForced() { return spawnForced; }

	/** A null position clears the spawn point (the dimension falls back to the overworld). */
	public void method_26284(class_5321 dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
		if (pos == null) {
			this.spawnPoint = null;
			this.spawnPointDimension = class_1937.field_25179;
			this.spawnAngle = 0.0F;
			this.spawnForced = false;
			return;
		}
		if (sendMessage && !(pos.equals(spawnPoint) && dimension == spawnPointDimension)) {
			method_43496(class_2561.method_43471("block.minecraft.set_spawn"));
		}
		this.spawnPointDimension = dimension;
		this.spawnPoint = pos;
		this.spawnAngle = angle;
		this.spawnForced = forced;
	}

	/** Moves the player, changing world first if needed. */
	public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
		class_3218 current = method_51469();
		if (world != current) {
			current.removePlayer(this);
			setWorld(world);
			method_5808(x, y, z, yaw, pitch);
			world.addPlayer(this);
		} else {
			method_5808(x, y, z, yaw, pitch);
		}
	}

	/** Player tick, counting the play-time statistic. */
	@Override
	public void method_5773() {
		super.method_5773();
		class_3445<?> playTime = class_3468.field_15419.method_14956(class_3468.field_15417);
		statHandler.setStat(playTime, statHandler.method_15025(playTime) + 1);
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		nbt.method_10582("Dimension", method_51469().method_27983().method_29177().toString());
		// The game keeps statistics such as play time in a separate stats file, not in the
		// player's NBT; this stub stores them under PlayTime.
		nbt.method_10569("PlayTime", statHandler.method_15025(class_3468.field_15419.method_14956(class_3468.field_15417)));
		if (spawnPoint != null) {
			nbt.method_10569("SpawnX", spawnPoint.method_10263());
			nbt.method_10569("SpawnY", spawnPoint.method_10264());
			nbt.method_10569("SpawnZ", spawnPoint.method_10260());
			nbt.method_10548("SpawnAngle", spawnAngle);
			nbt.method_10556("SpawnForced", spawnForced);
			nbt.method_10582("SpawnDimension", spawnPointDimension.method_29177().toString());
		}
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		statHandler.setStat(class_3468.field_15419.method_14956(class_3468.field_15417), nbt.method_10550("PlayTime"));
		if (nbt.method_10545("SpawnX")) {
			spawnPoint = new class_2338(nbt.method_10550("SpawnX"), nbt.method_10550("SpawnY"), nbt.method_10550("SpawnZ"));
			spawnAngle = nbt.method_10583("SpawnAngle");
			spawnForced = nbt.method_10577("SpawnForced");
			spawnPointDimension = field_13995.worldKey(nbt.method_10558("SpawnDimension"));
		}
	}

	/** A dead player stays in the world until it respawns. */
	@Override
	protected void method_6108() {
	}

	/** Chat: kept in the player's messages like action-bar lines. */
	@Override
	public void method_43496(class_2561 message) {
		method_7353(message, false);
	}
}
