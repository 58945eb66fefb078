// Stand-in for net.neoforged.fml.event.lifecycle.ModLifecycleEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** A step of the loader's start-up, posted on each mod's bus. */
public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
    protected ModLifecycleEvent() {
    }
}
