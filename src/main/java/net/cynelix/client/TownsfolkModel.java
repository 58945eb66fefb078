package net.cynelix.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.cynelix.entity.TownsfolkEntity;

/**
 * A player-shaped model whose hat layer is rendered with the head instead of
 * among the body parts.
 */
public class TownsfolkModel extends PlayerModel<TownsfolkEntity> {
    public TownsfolkModel(ModelPart root) {
        super(root, false);
    }

    @Override
    protected Iterable<ModelPart> headParts() {
        // The hat follows the head's transform as a head part.
        return ImmutableList.of(head, hat);
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        // Dropped from the body parts so it isn't drawn twice.
        return Iterables.filter(super.bodyParts(), part -> part != hat);
    }
}
