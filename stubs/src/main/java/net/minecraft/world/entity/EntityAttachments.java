// Stand-in for net.minecraft.world.entity.EntityAttachments of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** The attachment points of one entity size, each a list of offsets from the feet, facing south. */
public class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> attachments;

    EntityAttachments(Map<EntityAttachment, List<Vec3>> attachments) {
        this.attachments = attachments;
    }

    public static EntityAttachments createDefault(float width, float height) {
        return builder().build(width, height);
    }

    public static Builder builder() {
        return new Builder();
    }

    public EntityAttachments scale(float x, float y, float z) {
        Map<EntityAttachment, List<Vec3>> out = new EnumMap<>(EntityAttachment.class);
        attachments.forEach((k, v) -> out.put(k, v.stream().map(p -> p.multiply(x, y, z)).toList()));
        return new EntityAttachments(out);
    }

    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> points = attachments.get(attachment);
        return index >= 0 && index < points.size() ? points.get(index).yRot(-yRot * ((float) Math.PI / 180F)) : null;
    }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        Vec3 v = getNullable(attachment, index, yRot);
        if (v == null) throw new IllegalStateException("Had no attachment point of type: " + attachment + " for index: " + index);
        return v;
    }

    /** Like get, but an index past the last point takes the last one. */
    public Vec3 getClamped(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> points = attachments.get(attachment);
        return points.get(Math.max(0, Math.min(index, points.size() - 1))).yRot(-yRot * ((float) Math.PI / 180F));
    }

    public static class Builder {
        private final Map<EntityAttachment, List<Vec3>> attachments = new EnumMap<>(EntityAttachment.class);

        Builder() {
        }

        public Builder attach(EntityAttachment attachment, float x, float y, float z) {
            return attach(attachment, new Vec3(x, y, z));
        }

        public Builder attach(EntityAttachment attachment, Vec3 point) {
            attachments.computeIfAbsent(attachment, k -> new ArrayList<>(1)).add(point);
            return this;
        }

        public EntityAttachments build(float width, float height) {
            Map<EntityAttachment, List<Vec3>> out = new EnumMap<>(EntityAttachment.class);
            for (EntityAttachment a : EntityAttachment.values()) {
                List<Vec3> set = attachments.get(a);
                out.put(a, set != null ? List.copyOf(set) : a.createFallbackPoints(width, height));
            }
            return new EntityAttachments(out);
        }
    }
}
