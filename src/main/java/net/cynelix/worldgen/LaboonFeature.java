/*
 * Spawns one Laboon entity during feature placement, but only in the chunk holding block (-25,
 * 130); every other chunk places nothing and returns false.
 */
package net.cynelix.worldgen;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.entity.ModEntities;

/**
 * Places Laboon when the chunk holding its home position generates, and nowhere else.
 */
public class LaboonFeature extends Feature<NoneFeatureConfiguration> {
	public LaboonFeature() { super(NoneFeatureConfiguration.CODEC); }

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
		WorldGenLevel level = ctx.level();
		// The shift floors toward negative infinity, so -25 >> 4 gives chunk -2 and 130 >> 4 gives
		// 8, making home chunk (-2, 8).
		ChunkPos home = new ChunkPos((int) Math.floor(-25.0) >> 4, (int) Math.floor(130.0) >> 4);
		if (!new ChunkPos(ctx.origin()).equals(home)) return false;
		LaboonEntity whale = ModEntities.LABOON.get().create(level.getLevel());
		// A null from create means no entity is added and placement reports failure.
		if (whale == null) return false;
		whale.moveToHome();
		return level.addFreshEntity(whale);
	}
}
