// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins a player without a custom skin gets, chosen from the UUID. */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i * 2] = create(NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[i * 2 + 1] = create(NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin create(String name, PlayerSkin.Model model) {
        String folder = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + folder + "/" + name + ".png"),
                null, null, null, model, true);
    }

    /** Steve's texture, the fallback. */
    public static ResourceLocation getDefaultTexture() {
        return getDefaultSkin().texture();
    }

    public static PlayerSkin getDefaultSkin() {
        return SKINS[13];
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
