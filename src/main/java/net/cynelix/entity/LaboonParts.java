package net.cynelix.entity;

import java.util.List;

/**
 * Box layout of Laboon's model, in model pixels, plus the sizes derived from it in blocks.
 * The head boxes are leaned by {@link #HEAD_LEAN} about the head pivot.
 */
public final class LaboonParts {

	private LaboonParts() {
	}

	/**
	 * Box UVs index into a texture this many pixels square.
	 */
	public static final int TEXTURE_SIZE = 256;

	/** Blocks per 16 model pixels: a 1.5x model. */
	public static final float SCALE = 16f * 1.5f;

	/**
	 * Pivot of the head lean. Moving it moves every leaned point, so TOP_PX, HEIGHT_BLOCKS, MOUTH,
	 * BLOWHOLE and the registered hitbox height all change.
	 */
	public static final float HEAD_PIVOT_Y = -14f;
	public static final float HEAD_PIVOT_Z = -11f;
	/**
	 * In radians, since it goes straight into Math.cos and Math.sin.
	 */
	public static final float HEAD_LEAN = -0.22f;
	public static final float JAW_HINGE_Y = -4f;
	public static final float JAW_HINGE_Z = -12f;
	public static final float JAW_OPEN = 0.35f;

	/**
	 * A model point (y, z) rotated by {@link #HEAD_LEAN} about the head pivot.
	 * Returns {@code {y', z'}}.
	 */
	public static float[] leaned(float y, float z) {
		float ry = y - HEAD_PIVOT_Y;                 // rotations are about pivots, not the origin
		float rz = z - HEAD_PIVOT_Z;
		float cos = (float) Math.cos(HEAD_LEAN);
		float sin = (float) Math.sin(HEAD_LEAN);
		// Example: leaned(-32, -43) gives about (-38.55, -38.30). That is the lowest y of the four
		// corners, so HEIGHT_BLOCKS is about 38.55 / 16 * 24 = 57.8.
		return new float[] { HEAD_PIVOT_Y + ry * cos - rz * sin, HEAD_PIVOT_Z + ry * sin + rz * cos };
	}

	/** The highest leaned corner of the head boxes, in model pixels (negative y is up). */
	public static final float TOP_PX = Math.min(
			Math.min(leaned(-32, -43)[0], leaned(-32, -13)[0]),
			Math.min(leaned(-28, -47)[0], leaned(-30, -45)[0]));

	/** His entity height in blocks. */
	public static final float HEIGHT_BLOCKS = (-TOP_PX / 16f) * SCALE;

	/**
	 * Mouth and blowhole in blocks, from the leaned corners: {@code [0]} is the negated
	 * leaned y, {@code [1]} the negated leaned z.
	 */
	public static final float[] MOUTH = {
			-leaned(-4, -47)[0] / 16f * SCALE,
			-leaned(-4, -47)[1] / 16f * SCALE };
	/**
	 * leaned(-32, -20) is about (-33.53, -15.86), so this is about {50.3, 23.8}.
	 */
	public static final float[] BLOWHOLE = {
			-leaned(-32, -20)[0] / 16f * SCALE,
			-leaned(-32, -20)[1] / 16f * SCALE };

	/** Which colour region a box is painted with. */
	public enum Paint {
		BODY,
		HEAD,
		FOREHEAD,
		JAW,
		FIN,
		EYE
	}

	public record Box(String name, float x, float y, float z,
			int w, int h, int d, int u, int v, Paint paint) {
	}

	public static final Box HEAD = new Box("head", -14f, -30f, -45f, 28, 28, 34, 0, 0, Paint.HEAD);
	/**
	 * Its top corners (y -32, z -43 and -13) are read by TOP_PX, and (-32, -20) on that face is
	 * BLOWHOLE.
	 */
	public static final Box HEAD_TOP = new Box("head_top", -12f, -32f, -43f, 24, 2, 30, 128, 0, Paint.HEAD);
	/**
	 * Its front corners (-28, -47) and (-4, -47) are read by TOP_PX and MOUTH.
	 */
	public static final Box FOREHEAD = new Box("forehead", -12f, -28f, -47f, 24, 24, 2, 128, 34, Paint.FOREHEAD);
	public static final Box JAW = new Box("jaw", -10f, -4f, -42f, 20, 4, 30, 0, 64, Paint.JAW);
	public static final Box BODY = new Box("body", -13f, -27f, -11f, 26, 27, 30, 0, 100, Paint.BODY);
	public static final Box BODY_REAR = new Box("body_rear", -10f, -22f, 19f, 20, 20, 18, 112, 100, Paint.BODY);
	public static final Box DORSAL = new Box("dorsal", -4f, -30f, 4f, 8, 3, 10, 180, 80, Paint.FIN);
	public static final Box THROAT = new Box("throat", -13f, -16f, -15f, 26, 16, 6, 0, 180, Paint.BODY);
	/**
	 * Each eye is one pixel wide and lies just outside HEAD's sides at x -14 and 14.
	 */
	public static final Box EYE_LEFT = new Box("eye_left", 14f, -13f, -22f, 1, 3, 3, 220, 64, Paint.EYE);
	public static final Box EYE_RIGHT = new Box("eye_right", -15f, -13f, -22f, 1, 3, 3, 230, 64, Paint.EYE);

	/** The eyelids, each laid just outside its eye. */
	public static final Box LID_LEFT = new Box("lid_left", 14.2f, -13f, -22f, 1, 3, 3, 220, 72, Paint.BODY);
	public static final Box LID_RIGHT = new Box("lid_right", -15.2f, -13f, -22f, 1, 3, 3, 230, 72, Paint.BODY);
	public static final Box TAIL = new Box("tail", -6f, -6f, 0f, 12, 12, 16, 112, 140, Paint.BODY);
	public static final Box FLUKES = new Box("flukes", -20f, -1.5f, 0f, 40, 3, 12, 0, 160, Paint.FIN);
	public static final Box FIN_LEFT = new Box("fin_left", 0f, -1f, -4f, 8, 2, 10, 180, 64, Paint.FIN);
	public static final Box FIN_RIGHT = new Box("fin_right", -8f, -1f, -4f, 8, 2, 10, 180, 96, Paint.FIN);

	/** Every box. */
	public static final List<Box> ALL = List.of(
			HEAD, HEAD_TOP, FOREHEAD, JAW, BODY, BODY_REAR, DORSAL, THROAT, EYE_LEFT, EYE_RIGHT, LID_LEFT, LID_RIGHT,
			TAIL, FLUKES, FIN_LEFT, FIN_RIGHT);
}
