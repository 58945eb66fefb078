// Stand-in for net.neoforged.neoforge.common.NeoForge of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** The loader's game event bus (a real bus): gameplay, tick and render events are posted here. */
public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
