/*
 * Holds the flags and species filters that decide which entities a passive aura may affect, and is
 * assembled through Builder. The record only stores these choices. Its compact constructor turns a
 * null species set into an empty one and copies a non-null one into a new unmodifiable set. Later
 * changes to the builder's sets therefore never reach a record that was already built.
 */
package com.tordetro.bondcraft;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_6862;

public record BondPassiveAuraTargetRules(
	boolean onlyOwner,
	boolean allowPlayers,
	boolean allowOwner,
	boolean allowAllies,
	boolean allowSameSpecies,
	boolean allowSameLineage,
	boolean excludeOwner,
	boolean excludeSelf,
	boolean excludeSameSpecies,
	boolean excludeSameLineage,
	boolean excludeAlliedBondMobs,
	boolean onlyAlliedBondMobs,
	boolean excludeWildMobs,
	boolean excludeEnemies,
	boolean excludePlayers,
	boolean onlyPlayers,
	boolean excludeDowned,
	boolean onlyTargetEntity,
	boolean requiresBonded,
	boolean requiresWild,
	Set<class_1299<?>> targetSpecies,
	Set<class_6862<class_1299<?>>> targetSpeciesTags
) {
	public BondPassiveAuraTargetRules {
		targetSpecies = targetSpecies == null ? Set.of() : Collections.unmodifiableSet(new HashSet<>(targetSpecies));
		targetSpeciesTags = targetSpeciesTags == null ? Set.of() : Collections.unmodifiableSet(new HashSet<>(targetSpeciesTags));
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private boolean onlyOwner;
		private boolean allowPlayers;
		/**
		 * Owner, allies, same species and same lineage start allowed and every other flag starts
		 * false, so an empty builder yields rules with only those four allow flags set.
		 */
		private boolean allowOwner = true;
		private boolean allowAllies = true;
		private boolean allowSameSpecies = true;
		private boolean allowSameLineage = true;
		private boolean excludeOwner;
		private boolean excludeSelf;
		private boolean excludeSameSpecies;
		private boolean excludeSameLineage;
		private boolean excludeAlliedBondMobs;
		private boolean onlyAlliedBondMobs;
		private boolean excludeWildMobs;
		private boolean excludeEnemies;
		private boolean excludePlayers;
		private boolean onlyPlayers;
		private boolean excludeDowned;
		private boolean onlyTargetEntity;
		private boolean requiresBonded;
		private boolean requiresWild;
		private final Set<class_1299<?>> targetSpecies = new HashSet<>();
		private final Set<class_6862<class_1299<?>>> targetSpeciesTags = new HashSet<>();

		public Builder onlyOwner() {
			this.onlyOwner = true;
			return this;
		}

		public Builder allowPlayers() {
			this.allowPlayers = true;
			return this;
		}

		/**
		 * Sets only the allow flag. After excludeOwner, this leaves excludeOwner true alongside
		 * allowOwner true, so call order decides the pair; the other allow methods behave the same
		 * way.
		 */
		public Builder allowOwner() {
			this.allowOwner = true;
			return this;
		}

		public Builder allowAllies() {
			this.allowAllies = true;
			return this;
		}

		public Builder allowSameSpecies() {
			this.allowSameSpecies = true;
			return this;
		}

		public Builder allowSameLineage() {
			this.allowSameLineage = true;
			return this;
		}

		/**
		 * Each exclude method that has an allow counterpart also clears it, so the pair stays
		 * consistent when the exclude call comes last.
		 */
		public Builder excludeOwner() {
			this.excludeOwner = true;
			this.allowOwner = false;
			return this;
		}

		public Builder excludeSelf() {
			this.excludeSelf = true;
			return this;
		}

		public Builder excludeSameSpecies() {
			this.excludeSameSpecies = true;
			this.allowSameSpecies = false;
			return this;
		}

		public Builder excludeSameLineage() {
			this.excludeSameLineage = true;
			this.allowSameLineage = false;
			return this;
		}

		public Builder excludeAlliedBondMobs() {
			this.excludeAlliedBondMobs = true;
			this.allowAllies = false;
			return this;
		}

		/**
		 * Sets only this flag and leaves excludeAlliedBondMobs untouched, so both can end up true.
		 */
		public Builder onlyAlliedBondMobs() {
			this.onlyAlliedBondMobs = true;
			return this;
		}

		public Builder excludeWildMobs() {
			this.excludeWildMobs = true;
			return this;
		}

		public Builder excludeEnemies() {
			this.excludeEnemies = true;
			return this;
		}

		public Builder excludePlayers() {
			this.excludePlayers = true;
			this.allowPlayers = false;
			return this;
		}

		/**
		 * Also turns allowPlayers on. A later excludePlayers call turns allowPlayers off again
		 * while onlyPlayers stays true.
		 */
		public Builder onlyPlayers() {
			this.onlyPlayers = true;
			this.allowPlayers = true;
			return this;
		}

		public Builder excludeDowned() {
			this.excludeDowned = true;
			return this;
		}

		public Builder onlyTargetEntity() {
			this.onlyTargetEntity = true;
			return this;
		}

		public Builder requiresBonded() {
			this.requiresBonded = true;
			return this;
		}

		public Builder requiresWild() {
			this.requiresWild = true;
			return this;
		}

		/**
		 * Species and tags accumulate across calls, and a repeated entry is kept once because both
		 * are sets.
		 */
		public Builder targetSpecies(class_1299<?> entityType) {
			this.targetSpecies.add(entityType);
			return this;
		}

		public Builder targetSpeciesTag(class_6862<class_1299<?>> tag) {
			this.targetSpeciesTags.add(tag);
			return this;
		}

		/**
		 * Passes the builder's live sets, which the record's constructor copies, so one builder
		 * can produce several independent rule sets.
		 */
		public BondPassiveAuraTargetRules build() {
			return new BondPassiveAuraTargetRules(
				this.onlyOwner,
				this.allowPlayers,
				this.allowOwner,
				this.allowAllies,
				this.allowSameSpecies,
				this.allowSameLineage,
				this.excludeOwner,
				this.excludeSelf,
				this.excludeSameSpecies,
				this.excludeSameLineage,
				this.excludeAlliedBondMobs,
				this.onlyAlliedBondMobs,
				this.excludeWildMobs,
				this.excludeEnemies,
				this.excludePlayers,
				this.onlyPlayers,
				this.excludeDowned,
				this.onlyTargetEntity,
				this.requiresBonded,
				this.requiresWild,
				this.targetSpecies,
				this.targetSpeciesTags
			);
		}
	}
}
