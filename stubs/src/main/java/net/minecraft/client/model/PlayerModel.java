// Stand-in for net.minecraft.client.model.PlayerModel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model;

public class PlayerModel<T> extends HumanoidModel<Object> {
}
