// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Posted on the mod bus to place HUD layers among the game's own. The resulting order is kept in
 * {@link #getLayers()} (vanilla layers carry no drawing here).
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Entry> layers = new ArrayList<>();

    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ALL) layers.add(new Entry(id, (graphics, delta) -> { }));
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(0, id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other), id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other) + 1, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(layers.size(), id, layer);
    }

    /** Every layer, bottom to top. */
    public List<Entry> getLayers() {
        return layers;
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) return i;
        }
        throw new IllegalArgumentException("Attempted to order against an unregistered layer " + id);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Entry e : layers) {
            if (e.id().equals(id)) throw new IllegalStateException("Duplicate GUI layer " + id);
        }
        layers.add(index, new Entry(id, layer));
    }

    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
