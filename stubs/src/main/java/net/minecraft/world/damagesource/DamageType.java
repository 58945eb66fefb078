// Stand-in for net.minecraft.world.damagesource.DamageType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.damagesource;

/** A kind of damage: its death-message id and the hunger it costs. */
public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
