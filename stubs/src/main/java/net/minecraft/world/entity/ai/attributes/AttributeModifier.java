// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public enum Operation {
    }
}
