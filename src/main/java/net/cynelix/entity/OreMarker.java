/*
 * Entity that stays where it is spawned: it has no physics, no synced data and no saved fields, is
 * not pickable, and is never saved with its chunk.
 */
package net.cynelix.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * An inert, unsaved marker entity without physics.
 */
public class OreMarker extends Entity {

	public static final int COLOR = 0xB8F0FF;

	public OreMarker(EntityType<? extends OreMarker> type, Level level) {
		super(type, level);
		noPhysics = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	/**
	 * Overrides the base tick without calling super, so none of Entity's per-tick updates run.
	 */
	@Override
	public void tick() {
		// Inert: the marker does nothing on its own.
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean shouldBeSaved() {
		return false;
	}
}
