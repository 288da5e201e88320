public final class IsometricProjection extends PanController {

	public IsometricProjection() {
		speed = 32768;
	}

	@Override
	public final boolean canMove(int tileX, int tileY, int right, int down) {
		return true;
	}

	@Override
	public final int getSnapX(int tileX, int tileY) {
		return (tileX << 2) - (tileY << 2);
	}

	@Override
	public final int getSnapY(int tileX, int tileY) {
		return (tileX << 1) + (tileY << 1);
	}

	@Override
	public final int getWidth() {
		return 40;
	}

	@Override
	public final int getHeight() {
		return 258;
	}

}
