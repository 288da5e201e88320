/**
 * Pan controller that maps tiles onto a diamond grid: one step in x moves 4 right and 2 down, and
 * one step in y moves 4 left and 2 down.
 */
public final class IsometricProjection extends PanController {

	public IsometricProjection() {
		speed = 32768;
	}

	@Override
	public final boolean isOutOfView(int minX, int minY, int maxX, int maxY) {
		return true;
	}

	@Override
	public final int toScreenX(int tileX, int tileY) {
		return (tileX << 2) - (tileY << 2);
	}

	@Override
	public final int toScreenY(int tileX, int tileY) {
		return (tileX << 1) + (tileY << 1);
	}

	@Override
	public final int getTopOffset() {
		return 40;
	}

	@Override
	public final int getHeight() {
		return 258;
	}

}
