/**
 * Fixed 84 by 84 grid of cost nodes covering x 84 to 167 and y 42 to 125, stored column by column.
 * cellAt turns a point into grid coordinates using offset and cellSize, and indexOf maps those to
 * an array slot.
 */
public final class CellGrid {
    public CostNode[] cells;
    public int cellSize;
    public int originX;
    public int originY;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;

    public CellGrid() {
        this.cells = new CostNode[7056];
        for (int i = 0; i < this.cells.length; i++) {
            this.cells[i] = new CostNode();
        }

        this.cellSize = 1;
        this.originX = 84;
        this.originY = 42;
        this.width = 84;
        this.height = 84;
        int index = 0;
        int startX = this.originX;
        int endX = startX + this.width;
        int startY = this.originY;
        int endY = startY + this.height;
        // x is the outer loop, so cells fill column by column, matching indexOf.
        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                CostNode cell = this.cells[index++];
                cell.parent = null;
                cell.x = x;
                cell.y = y;
                cell.depth = 0;
            }
        }
    }

    public final CostNode cellAt(int x, int y) {
        int col = (x - this.offsetX) / this.cellSize;
        int row = (y - this.offsetY) / this.cellSize;
        return this.cells[this.indexOf(col, row)];
    }

    public final int indexOf(int x, int y) {
        // Column-major: (85, 43) gives 1 * 84 + 1 = 85. Inputs must lie inside the grid: x = 84, y
        // = 126 gives 84, the slot of (85, 42).
        return (x - this.originX) * this.height + (y - this.originY);
    }

    public final void markCell(int x, int y) {
        CostNode cell;
        // Only an untouched cell is raised, so depth goes from 0 to 1 and repeated marks leave it
        // at 1.
        if ((cell = cellAt(x, y)).depth == 0) {
            cell.depth++;
        }
    }
}
