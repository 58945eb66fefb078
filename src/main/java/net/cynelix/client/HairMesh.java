package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.cynelix.OnePiece;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/// A loose-hair mesh loaded from a gzipped binary asset: a flat list of vertices (model
/// pixels) plus quads that index into it, with a normal per vertex.
///
/// The strands are swayed on the CPU every frame before the quads are emitted.
final class HairMesh {
    /// Exporter header.
    private static final int MAGIC = 0x4F504831;

    private final float[] pos;// x,y,z per vertex, in model pixels
    private final float[] normal;
    private final float[] along;
    private final float[] phase;
    private final int[] colour; // packed RGB, root-to-tip gradient * strand shade
    private final char[] quads;
    /**
     * Keyed by model name; a failed load is cached as empty, so a missing or broken asset is
     * logged once and never retried.
     */
    private static final Map<String, Optional<HairMesh>> CACHE = new HashMap<>();
    // Reused buffers for the swayed and placed vertices, grown as needed.
    private static float[] scratch = new float[0];
    /**
     * Six floats per vertex (position, then normal), already in final render space.
     */
    private static float[] placed = new float[0];
    // Largest share of the body pose in the head/body blend.
    private static final float TIP_ON_BODY = 0.75F;
    /**
     * True for meshes named "..._head" or "..._body"; these sway as one sheet instead of per
     * strand.
     */
    private final boolean coherent;

    private HairMesh(float[] pos, float[] normal, float[] along, float[] phase, int[] colour, char[] quads, boolean coherent) {
        this.coherent = coherent;
        this.pos = pos;
        this.normal = normal;
        this.along = along;
        this.phase = phase;
        this.colour = colour;
        this.quads = quads;
    }

    /// Mesh by model name, or null if it couldn't be loaded.
    static HairMesh get(String name) {
        // Null when the load failed, so callers must check.
        return CACHE.computeIfAbsent(name, HairMesh::load).orElse(null);
    }

    private static Optional<HairMesh> load(String name) {
        var id = ResourceLocation.fromNamespaceAndPath("onepiece", "models/sulong/" + name + ".bin");
        try (InputStream raw = Minecraft.getInstance().getResourceManager().open(id);
             var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)))) {
            // A truncated stream ends in an EOFException, which is an IOException, so it lands in
            // the catch and yields an empty result.
            if (in.readInt() != MAGIC) throw new IOException("not a hair mesh");
            var verts = in.readInt();
            var quads = in.readInt();

            var pos = new float[verts * 3];
            var normal = new float[verts * 3];
            var along = new float[verts];
            var phase = new float[verts];
            var colour = new int[verts];
            for (int i = 0; i < verts; i++) {
                pos[i * 3] = in.readFloat(); // x
                pos[i * 3 + 1] = in.readFloat(); // y
                pos[i * 3 + 2] = in.readFloat(); // z
                // Signed bytes -127..127 map to -1..1.
                normal[i * 3] = in.readByte() / 127f;
                normal[i * 3 + 1] = in.readByte() / 127f;
                normal[i * 3 + 2] = in.readByte() / 127f;
                // Unsigned bytes 0..255 map to 0..1.
                along[i] = in.readUnsignedByte() / 255f;
                phase[i] = in.readUnsignedByte() / 255f;

                // Root-to-tip colour ramp, eased by the square of `along` so the root
                // colour holds longer before turning toward the tip colour.
                var srgb = net.cynelix.client.BarAnim.lerp(0x00F8FBFF, 0x00BED6FF, along[i] * along[i]);
                // Strand-to-strand variation, deterministic.
                var shade = 0.86f + 0.14f * ((phase[i] * 7.31f) % 1f);
                // Shade lies in 0.86..1.0 (phase 0.5 gives 3.655 % 1 = 0.655, shade about 0.95).
                // Each scaled channel therefore stays within 0..255 and can't spill into its
                // neighbour, and the top byte is dropped.
                colour[i] = (((int) (((srgb >> 16) & 0xFF) * shade)) << 16)
                        | (((int) (((srgb >> 8) & 0xFF) * shade)) << 8)
                        | ((int) ((srgb & 0xFF) * shade));
            }

            // Four indices per quad. readChar gives unsigned 16-bit values, so a mesh addresses at
            // most 65536 vertices, and every index must be below the vertex count.
            var quadIndices = new char[quads * 4];
            for (int i = 0; i < quadIndices.length; i++) quadIndices[i] = in.readChar();

            boolean coherent = name.endsWith("_head") || name.endsWith("_body");
            return Optional.of(new HairMesh(pos, normal, along, phase, colour, quadIndices, coherent));
        } catch (IOException e) {
            OnePiece.LOGGER.warn("No Sulong fur mesh {}: {}", id, e.toString());
            return Optional.empty();
        }
    }

    /// Draws the mesh under one pose, with every strand swayed.
    void render(PoseStack.Pose pose, VertexConsumer vc, float ageInTicks, float wind, int overlay) {
        var p = sway(ageInTicks, wind);
        final int light = LightTexture.FULL_BRIGHT, a = 255;
        // Each run of four indices is one quad; vertices are read by index, not in order.
        for (char v : quads) {
            int c = colour[v];
            // UV is fixed, so every vertex samples one texture point. Colour comes from the
            // per-vertex colour, and light is always full bright.
            vc.addVertex(pose, p[v * 3], p[v * 3 + 1], p[v * 3 + 2])
                    .setColor((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, a)
                    .setUv(0.5f, 0.5f)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal[v * 3], normal[v * 3 + 1], normal[v * 3 + 2]);
        }
    }

    /// Draws the mesh between two poses: each vertex is transformed by both the head
    /// and the body pose and blended toward the body the further down it sits, so the
    /// top follows the head and the lower part follows the body.
    void renderAttached(Matrix4f head, Matrix3f headNormal, PoseStack.Pose body,
                        VertexConsumer vc, float ageInTicks, float wind, int overlay) {
        var p = sway(ageInTicks, wind);
        int verts = along.length;
        // Grown, never shrunk, so the buffer may be longer than this mesh needs.
        if (placed.length < verts * 6) placed = new float[verts * 6];
        var bodyPos = body.pose();
        var bodyNormal = body.normal();
        // This local shadows the static scratch field; p still refers to the static buffer.
        var scratch = new Vector3f();
        var bodySide = new Vector3f();
        for (int i = 0; i < verts; i++) {
            // 0 at y=-0.5, rising to 1 at y=11.5 and below.
            float up = Mth.clamp((pos[i * 3 + 1] + 0.5f) / 12f, 0f, 1f);
            // The weight uses the unswayed y, so the blend doesn't wobble with the sway.
            // Smoothstep scaled by TIP_ON_BODY: up 0.5 gives 0.375 and up 1 gives 0.75, so even
            // the lowest vertex keeps a quarter of the head pose.
            float onBody = TIP_ON_BODY * up * up * (3f - 2f * up);
            head.transformPosition(p[i * 3], p[i * 3 + 1], p[i * 3 + 2], scratch);
            bodyPos.transformPosition(p[i * 3], p[i * 3 + 1], p[i * 3 + 2], bodySide);
            scratch.lerp(bodySide, onBody);
            placed[i * 6] = scratch.x;
            placed[i * 6 + 1] = scratch.y;
            placed[i * 6 + 2] = scratch.z;
            headNormal.transform(normal[i * 3], normal[i * 3 + 1], normal[i * 3 + 2], scratch);
            bodyNormal.transform(normal[i * 3], normal[i * 3 + 1], normal[i * 3 + 2], bodySide);
            // Blending two unit normals shortens the result, hence the normalize.
            scratch.lerp(bodySide, onBody).normalize();
            placed[i * 6 + 3] = scratch.x;
            placed[i * 6 + 4] = scratch.y;
            placed[i * 6 + 5] = scratch.z;
        }

        final int light = LightTexture.FULL_BRIGHT, a = 255;
        for (char v : quads) {
            int c = colour[v];
            // Positions and normals are already transformed, so no pose is passed here.
            vc.addVertex(placed[v * 6], placed[v * 6 + 1], placed[v * 6 + 2])
                    .setColor((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, a)
                    .setUv(0.5f, 0.5f)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(placed[v * 6 + 3], placed[v * 6 + 4], placed[v * 6 + 5]);
        }
    }

    /// The swayed vertex positions in model units (pixels / 16), written into the
    /// shared scratch buffer.
    private float[] sway(float ageInTicks, float wind) {
        int verts = along.length;
        // Shared by all meshes: the returned array is overwritten by the next sway call and may be
        // longer than verts * 3.
        if (scratch.length < verts * 3) scratch = new float[verts * 3];
        var p = scratch;
        for (int i = 0; i < verts; i++) {
            float bx = pos[i * 3], by = pos[i * 3 + 1], bz = pos[i * 3 + 2];
            float dx, dz, dy;
            if (coherent) {
                // Head and body pieces sway as one sheet: the bend grows with height in
                // the mesh (0 at y=-8.5, 1 at y=11.5), with a wave travelling along y and x.
                float h = Mth.clamp((by + 8.5f) / 20f, 0f, 1f);
                // Squared so the top of the sheet barely moves: h 0.5 gives a quarter of the full
                // bend.
                float tip = h * h;
                float strand = along[i] * along[i] * 0.25f;
                float curl = (tip * 1.3f + strand * 0.3f) * Mth.sin(ageInTicks * 0.1f + by * 0.18f + bx * 0.08f);
                dx = curl;
                dz = (Mth.sin(ageInTicks * 0.07f + by * 0.15f) * 0.5f + wind * 3f) * tip;
                dy = -wind * tip * 0.8f;
            } else {
                // Per-strand sway: `along` 0 at the root, 1 at the tip; `phase` offsets
                // each strand so they move out of step.
                float fall = along[i] * along[i];
                // One full turn, so phase 0..1 spreads strands over the whole sine period.
                float ph = phase[i] * 6.2831855f;
                float sway = Mth.sin(ageInTicks * 0.1f + ph + along[i] * 2.5f) * fall * 0.9f;
                dx = sway;
                dz = (Mth.sin(ageInTicks * 0.07f + ph * 1.3f) * 0.4f + wind * 2.5f) * fall;
                dy = -wind * fall * 0.6f;
            }
            // Offsets are added in pixels, then everything is divided by 16 into model units.
            p[i * 3] = (bx + dx) / 16f;
            p[i * 3 + 1] = (by + dy) / 16f;
            p[i * 3 + 2] = (bz + dz) / 16f;
        }
        return p;
    }
}
