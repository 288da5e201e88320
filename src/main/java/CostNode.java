/**
 * Grid-cell node in a parent-linked chain; computeDepth walks the chain toward its root and
 * returns the largest adjusted depth found on it.
 */
public final class CostNode {
   public CostNode parent;
   public CostNode next;
   public int x;
   public int y;
   public int depth;
   private CityManager city = CityManager.getInstance();

   public final int computeDepth(CellGrid cellGrid) {
      // Cell coordinates become world coordinates (cell times cellSize plus offset) before reading
      // signal channel 10 at that point.
      int count = this.city.signals.getValueAt((byte)10, this.x * cellGrid.cellSize + cellGrid.offsetX, this.y * cellGrid.cellSize + cellGrid.offsetY);
      if (this.parent == null) {
         return this.depth - count - 1;
      } else {
         int leftDepth;
         int ownDepth;
         // Keeps the larger of the parent-chain result and this node's own value; e.g. depth 5
         // with signal 2 gives 2, so a parent result of 3 wins.
         if ((leftDepth = this.parent.computeDepth(cellGrid)) > (ownDepth = this.depth - count - 1)) {
            ownDepth = leftDepth;
         }

         return ownDepth;
      }
   }
}
