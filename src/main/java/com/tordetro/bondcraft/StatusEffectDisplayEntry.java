/*
 * Display data for one status effect. displayText appends the stack count only when it is
 * positive: "X" with 3 gives "X3", while null or 0 gives "X".
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public record StatusEffectDisplayEntry(String icon, @Nullable Integer stackCount, int color,
		class_2561 tooltip) {
	public String displayText() {
		return this.stackCount == null || this.stackCount <= 0 ? this.icon : this.icon + this.stackCount;
	}

	@Override
	@Nullable
	public Integer stackCount() {
		return this.stackCount;
	}
}
