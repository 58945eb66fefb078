package net.cynelix.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.cynelix.ship.SailPosts;

/**
 * Lets the local player climb a sail post by walking forward into it while facing it.
 */
public final class PostClimbing {

	private PostClimbing() {
	}

	public static void register() {
		NeoForge.EVENT_BUS.addListener((EntityTickEvent.Pre event) -> {
			Entity entity = event.getEntity();
			if (entity instanceof LocalPlayer player) climb(player);
		});
	}

	private static void climb(LocalPlayer p) {
		// Climbing only applies while pushing forward on foot, not flying, riding or spectating,
		// and not while blocked horizontally.
		if (p.getAbilities().flying || p.isPassenger() || p.isSpectator() || p.zza <= 0F || p.horizontalCollision) return;

		Vec3 mast = SailPosts.touching(p);
		if (mast == null) return; // not touching a post.
		Vec3 toMast = new Vec3(mast.x - p.getX(), 0, mast.z - p.getZ());
		// Pitch is 0, so only where the player turns counts, not where they look up or down.
		Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
		// The length guard avoids normalising a near-zero vector at the post's centre. A dot above
		// 0.4 means within about 66 degrees of the post.
		if (toMast.lengthSqr() > 1.0E-4 && toMast.normalize().dot(look) > 0.4) { // only while facing the post.
			Vec3 v = p.getDeltaMovement();
			// Keeps any faster upward speed, such as a jump, and otherwise lifts at 0.2 per tick.
			p.setDeltaMovement(v.x, Math.max(v.y, 0.2), v.z);
		}
	}
}
