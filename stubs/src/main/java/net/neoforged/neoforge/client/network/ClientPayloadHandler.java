// Stand-in for net.neoforged.neoforge.client.network.ClientPayloadHandler of the loader (NeoForge): only what the game's menus need.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

/** The client's side of the loader's own payloads. */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    /** The server opened a menu: its client copy is made from the extra data, and the screen registered for it opens. */
    public static void handle(AdvancedOpenScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> createMenuScreen(payload.name(), payload.menuType(), payload.windowId(),
                new RegistryFriendlyByteBuf(payload.additionalData(), context.player().registryAccess())));
    }

    private static <T extends AbstractContainerMenu> void createMenuScreen(Component name, MenuType<T> type, int windowId,
                                                                          RegistryFriendlyByteBuf buf) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        MenuScreens.getScreenFactory(type).ifPresent(factory -> {
            T menu = type.create(windowId, mc.player.getInventory(), buf);
            var screen = factory.create(menu, mc.player.getInventory(), name);
            mc.player.containerMenu = menu;
            mc.setScreen(screen);
        });
    }
}
