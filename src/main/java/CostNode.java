public final class CostNode {
   public CostNode left;
   public CostNode right;
   public int x;
   public int y;
   public int depth;
   private CityManager grid = CityManager.getInstance();

   public final int computeDepth(CellGrid cellGrid) {
      int count = this.grid.signals.getValueAt((byte)10, this.x * cellGrid.cellSize + cellGrid.offsetX, this.y * cellGrid.cellSize + cellGrid.offsetY);
      if (this.left == null) {
         return this.depth - count - 1;
      } else {
         int leftDepth;
         int ownDepth;
         if ((leftDepth = this.left.computeDepth(cellGrid)) > (ownDepth = this.depth - count - 1)) {
            ownDepth = leftDepth;
         }

         return ownDepth;
      }
   }
}
