package net.cynelix.profile;

/**
 * Jolly Roger flags: palette-indexed 32×32 icons. Pixels are kept and sent
 * as a byte array (one palette index per pixel, row-major).
 * Index 0 is transparent.
 */
public final class JollyRoger {
	private JollyRoger() {}

	public static final int SIZE = 32;
	public static final int PIXELS = SIZE * SIZE;

	/** The 16 colours a jolly roger can be painted with (ARGB). 0 = transparent. */
	public static final int[] PALETTE = {
			0x00000000, // transparent (erase)
			0xFF161616, // black
			0xFFF2F0EA, // bone white
			0xFFAEB0B3, // light grey
			0xFF55585C, // dark grey
			0xFFC0272D, // red
			0xFF6E1418, // dark red
			0xFFE57A1E, // orange
			0xFFE8C04A, // gold
			0xFF4E9A3A, // green
			0xFF22502A, // deep green
			0xFF66B3E3, // sky blue
			0xFF2C4DA8, // blue
			0xFF7A3FA8, // purple
			0xFF6B4423, // brown
			0xFFE58FB0, // pink
	};

	/** Returns the pixel bytes only when they describe a valid 32×32 flag. */
	public static byte[] valid(byte[] pixels) {
		// Bytes are signed, so b < 0 rejects unsigned values 128–255. The input array itself is
		// returned, not a copy.
		if (pixels == null || pixels.length != PIXELS) return null;
		for (byte b : pixels)
			if (b < 0 || b >= PALETTE.length) return null;
		return pixels;
	}

	/** The default template: a skull over crossbones in palette index 1. */
	public static byte[] classic() {
		byte[] p = new byte[PIXELS];
		// 15.5 lies between columns 15 and 16, so the design is mirrored exactly on the 32-wide
		// grid.
		double cx = 15.5;
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++) {
				double dx = x - cx, dy = y - 12.5;

				// Semi-axes are the square roots, 8.2 and 7.6.
				boolean skull = (dx * dx) / 67.24 + (dy * dy) / 57.76 <= 1.0 // 8.2 × 7.6
						|| (Math.abs(dx) <= 5.2 && y >= 15 && y <= 22); // jaw

				// a and b are the coordinates along the two diagonals. Each bone is 2.6 wide and
				// 28 long.
				double a = (x - cx + (y - 15.5)) / Math.sqrt(2), b = (x - cx - (y - 15.5)) / Math.sqrt(2);
				boolean bone = (Math.abs(b) <= 1.3 && Math.abs(a) <= 14) || (Math.abs(a) <= 1.3 && Math.abs(b) <= 14);
				boolean knob = false;
				for (int sx = -1; sx <= 1; sx += 2)
					for (int sy = -1; sy <= 1; sy += 2)
						for (int k = -1; k <= 1; k += 2) {
							// Two knobs sit at each of the four bone ends, 1.4 either side of the
							// bone line, with radius √2.6 ≈ 1.6.
							double kx = cx + sx * 9.6 - (sx == sy ? k : -k) * 1.4,
									ky = 15.5 + sy * 9.6 + k * 1.4;
							if ((x - kx) * (x - kx) + (y - ky) * (y - ky) <= 2.6) knob = true;
						}
				if (skull || bone || knob) p[y * SIZE + x] = 1;

				boolean eye = Math.pow(x - (cx - 3.6), 2) + Math.pow(y - 12, 2) <= 5.2
						|| Math.pow(x - (cx + 3.6), 2) + Math.pow(y - 12, 2) <= 5.2;
				// Widens downward: half-width 0.6, 1.2, 1.8 on rows 15–17.
				boolean nose = y >= 15 && y <= 17 && Math.abs(dx) <= (y - 14) * 0.6;
				// Row 19 is a solid gap. Rows 20–21 clear only even columns, which leaves the
				// teeth.
				boolean teeth = y >= 19 && y <= 21 && Math.abs(dx) <= 4.2 && ((x & 1) == 0 || y == 19);
				// Holes are cut only inside the skull, after filling, so they never cut into the
				// bones.
				if (skull && (eye || nose || teeth)) p[y * SIZE + x] = 0;
			}
		return p;
	}
}
