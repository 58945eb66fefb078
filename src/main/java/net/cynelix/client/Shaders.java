package net.cynelix.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Whether a shader pack is drawing the world. Shader packs replace the custom render types the
 * effects use with their own pipeline, so while one is active the effects fall back to vanilla
 * types that the packs handle. Asked through the shader mod's public API when that mod is
 * installed; without it there is never a pack.
 */
final class Shaders {

    private static final String API = "net.irisshaders.iris.api.v0.IrisApi";

    /** The API's "is a pack in use" call, bound to its instance; null when the mod is absent. */
    private static final MethodHandle IN_USE = find();

    private Shaders() {
    }

    private static MethodHandle find() {
        try {
            Class<?> api = Class.forName(API);
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            Object instance = lookup.findStatic(api, "getInstance", MethodType.methodType(api)).invoke();
            return lookup.findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class)).bindTo(instance);
        } catch (Throwable absent) {
            // No shader mod, or one without this API: treated as no pack, once and for all.
            return null;
        }
    }

    /** True while a shader pack is in use; asked every frame, as packs can be switched live. */
    static boolean active() {
        if (IN_USE == null) return false;
        try {
            return (boolean) IN_USE.invokeExact();
        } catch (Throwable e) {
            return false;
        }
    }
}
