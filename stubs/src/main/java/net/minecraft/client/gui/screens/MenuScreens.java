// Stand-in for net.minecraft.client.gui.screens.MenuScreens of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen shows each kind of menu; filled by the loader's RegisterMenuScreensEvent. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Stand-in: the game keeps this private and the loader's event calls it. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> Optional<ScreenConstructor<T, ?>> getScreenFactory(MenuType<T> type) {
        return Optional.ofNullable((ScreenConstructor<T, ?>) SCREENS.get(type));
    }

    /** Opens the screen of a menu the server opened: the menu is made for the local player. */
    public static <T extends AbstractContainerMenu> void create(@Nullable MenuType<T> type, Minecraft minecraft,
                                                                int containerId, Component title) {
        if (type == null || minecraft.player == null) return;
        getScreenFactory(type).ifPresent(factory -> factory.fromPacket(title, type, minecraft, containerId));
    }

    /**
     * Makes a menu's screen. The game bounds U by Screen and MenuAccess; javac cannot infer an
     * implicitly typed lambda against that intersection, so the stand-in keeps it on register only.
     */
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        @SuppressWarnings("unchecked")
        default void fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int containerId) {
            U screen = create(type.create(containerId, minecraft.player.getInventory()), minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = ((MenuAccess<T>) screen).getMenu();
            minecraft.setScreen(screen);
        }

        U create(T menu, Inventory inventory, Component title);
    }
}
