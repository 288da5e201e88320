/** Walks the tiles around a centre in square rings of growing size, up to a radius. */
public final class SpiralIterator {
    public int x;
    public int y;
    private int centerX;
    private int centerY;
    private int radius;
    private int ring;
    private int step;

    public final void reset(int x, int y, int radius) {
        this.centerX = x;
        this.centerY = y;
        this.radius = radius;
        this.ring = 0;
        // Step starts at -1 so that the first advance lands on step 0 of ring 0, the centre
        // itself.
        this.step = -1;
    }

    public final boolean hasNext() {
        // Ring 0 holds one tile and ring r holds 8r, so radius 1 gives 1 + 8 = 9 tiles.
        return this.ring < this.radius || this.step + 1 < (this.ring == 0 ? 1 : 8 * this.ring);
    }

    public final void advance() {
        if (++this.step >= (this.ring == 0 ? 1 : 8 * this.ring)) {
            this.ring++;
            this.step = 0;
        }
        int r = this.ring;
        int side = 2 * r;
        int k = this.step;
        int px = -r;
        int py = -r;
        // Each side takes 2r steps and stops before its far corner: for r = 1, steps 0-7 give
        // (-1,-1), (0,-1), (1,-1), (1,0), (1,1), (0,1), (-1,1), (-1,0).
        if (k < side) {
            px += k;
        } else if (k < 2 * side) {
            px = r;
            py += k - side;
        } else if (k < 3 * side) {
            px = r - (k - 2 * side);
            py = r;
        } else if (r > 0) {
            py = r - (k - 3 * side);
        }
        this.x = this.centerX + px;
        this.y = this.centerY + py;
    }
}
