/*
 * Builds and animates a whale mesh whose cubes come from LaboonParts in root-space coordinates.
 * createBodyLayer nests head, lids, jaw, tail, flukes and fins under one whale part, and box
 * subtracts each part's pivot so cubes keep their root-space position. The constructor fetches
 * those parts by the same child names, so a name changed in one place must change in the other.
 * setupAnim resets every part to its baked pose each frame, then layers idle motion and the
 * entity's mouth opening on top.
 */
package net.cynelix.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.entity.LaboonParts;

/**
 * Laboon the whale. The cubes live in {@link LaboonParts} in root space and are
 * shifted here by the pivot of the part that holds them.
 */
public class LaboonModel extends HierarchicalModel<LaboonEntity> {

	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "laboon"), "main");

	/**
	 * Resting roll of the fins in radians; the fins are baked with it, and setupAnim adds a swing
	 * around it, positive on the left and negative on the right.
	 */
	private static final float FIN_DROOP = 0.45f;

	private final ModelPart root, whale, jaw, tail, flukes, finLeft, finRight, lidLeft, lidRight;

	public LaboonModel(ModelPart root) {
		this.root = root;
		whale = root.getChild("whale");
		ModelPart head = whale.getChild("head");
		jaw = head.getChild("jaw");
		tail = whale.getChild("tail");
		flukes = tail.getChild("flukes");
		finLeft = whale.getChild("fin_left");
		finRight = whale.getChild("fin_right");
		lidLeft = head.getChild("lid_left");
		lidRight = head.getChild("lid_right");
	}

	/** Adds {@code box} to {@code b}, placed relative to the pivot at ({@code py}, {@code pz}). */
	private static CubeListBuilder box(CubeListBuilder b, LaboonParts.Box box, float py, float pz) {
		// Only y and z are shifted by the pivot; x is passed through unchanged.
		return b.texOffs(box.u(), box.v()).addBox(box.x(), box.y() - py, box.z() - pz, box.w(), box.h(), box.d());
	}

	private static CubeListBuilder box(LaboonParts.Box box) {
		return box(CubeListBuilder.create(), box, 0, 0);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		CubeListBuilder body = CubeListBuilder.create();
		for (LaboonParts.Box p : new LaboonParts.Box[]{LaboonParts.BODY, LaboonParts.BODY_REAR, LaboonParts.DORSAL,
				LaboonParts.THROAT})
			box(body, p, 0, 0);
		PartDefinition whale = root.addOrReplaceChild("whale", body, PartPose.offset(0, 24, 0));

		// Head pivot; the head cubes are shifted by it so rotating the head turns them about this
		// point.
		float hy = -14, hz = -11;
		CubeListBuilder head = CubeListBuilder.create();
		for (LaboonParts.Box p : new LaboonParts.Box[]{LaboonParts.HEAD, LaboonParts.HEAD_TOP, LaboonParts.FOREHEAD,
				LaboonParts.EYE_LEFT, LaboonParts.EYE_RIGHT})
			box(head, p, hy, hz);
		PartDefinition headPart = whale.addOrReplaceChild("head", head,
				PartPose.offsetAndRotation(0, hy, hz, -0.22f, 0, 0));
		// The lids use the head's own pivot with a zero pose, so they share the head's frame and
		// its tilt.
		headPart.addOrReplaceChild("lid_left", box(CubeListBuilder.create(), LaboonParts.LID_LEFT, hy, hz), PartPose.ZERO);
		headPart.addOrReplaceChild("lid_right", box(CubeListBuilder.create(), LaboonParts.LID_RIGHT, hy, hz), PartPose.ZERO);
		float jy = -4, jz = -12;
		// A child's offset is relative to its parent's pivot, so the jaw sits at (-4 - -14, -12 -
		// -11) = (10, -1) from the head pivot.
		headPart.addOrReplaceChild("jaw", box(CubeListBuilder.create(), LaboonParts.JAW, jy, jz),
				PartPose.offset(0, jy - hy, jz - hz));

		PartDefinition tail = whale.addOrReplaceChild("tail", box(LaboonParts.TAIL), PartPose.offset(0, -12, 37));
		tail.addOrReplaceChild("flukes", box(LaboonParts.FLUKES), PartPose.offset(0, 0, 16));

		whale.addOrReplaceChild("fin_left", box(LaboonParts.FIN_LEFT),
				PartPose.offsetAndRotation(13, -6, -6, 0, 0, FIN_DROOP));
		whale.addOrReplaceChild("fin_right", box(LaboonParts.FIN_RIGHT),
				PartPose.offsetAndRotation(-13, -6, -6, 0, 0, -FIN_DROOP));

		// Texture size 256 by 256; every texOffs in LaboonParts must fall within it.
		return LayerDefinition.create(mesh, 256, 256);
	}

	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(LaboonEntity entity, float limbSwing, float limbSwingAmount,
			float ageInTicks, float netHeadYaw, float headPitch) {
		// Without this reset, the += on whale.y would pile up frame after frame.
		root().getAllParts().forEach(ModelPart::resetPose);
		float t = ageInTicks;

		whale.y += Mth.sin(t * 0.02f) * 0.25f;          // slow bob
		tail.xRot = Mth.sin(t * 0.03f) * 0.06f;         // tail sway
		flukes.xRot = Mth.sin(t * 0.03f - 0.8f) * 0.2f; // flukes lag the tail
		// The reset restores the baked droop, yet zRot is set outright here, so the droop is
		// repeated.
		finLeft.zRot = FIN_DROOP + Mth.sin(t * 0.035f) * 0.12f;
		finRight.zRot = -FIN_DROOP - Mth.sin(t * 0.035f) * 0.12f;
		// At 20 ticks a second, 140 ticks is 7 seconds; the lids show only during ticks 0 to 3 of
		// each cycle.
		boolean blinking = t % 140 < 4;                   // every 7s, a 4-tick blink
		lidLeft.visible = lidRight.visible = blinking;

		jaw.xRot = 0.35f * entity.mouthOpen(ageInTicks);
	}
}
