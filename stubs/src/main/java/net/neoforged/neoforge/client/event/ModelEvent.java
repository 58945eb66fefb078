// Stand-in for net.neoforged.neoforge.client.event.ModelEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus events of model loading. */
public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Asks for models to be loaded and baked on their own, though no block or item names them. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional(Set<ModelResourceLocation> models) {
            this.models = models;
        }

        /** The location must have the standalone variant. */
        public void register(ModelResourceLocation model) {
            if (!ModelResourceLocation.STANDALONE_VARIANT.equals(model.variant())) {
                throw new IllegalArgumentException("Additional models must use the standalone variant: " + model);
            }
            models.add(model);
        }
    }
}
