/**
 * Moving unit that, when it has no path, re-enters from an edge once it passes the top or bottom
 * limit while heading outward, then plans a step and moves along the path. Its type picks the path
 * helper and the speed and range values.
 */
public class ZoneBuilding extends MovingUnit {
   public ZoneBuilding(byte type) {
      super(type);
   }

   public final void updateState() {
      if (this.path == null) {
         // posY 1 or less while heading in direction 2, or 167 or more while heading in direction
         // 0, triggers re-entry.
         if (1 >= this.posY && this.direction == 2 || this.posY >= 167 && this.direction == 0) {
            this.enter(this.direction);
         }

         this.planStep();
      }

      this.tryMove();
   }

   public final void init() {
      if (this.type == 13) {
         this.pather = new ScrollingLayer(this);
      } else {
         this.pather = new SpecialSprite(this);
      }
   }

   public final boolean enter(byte direction) {
      this.direction = direction;
      // x is random between 84 and 167; direction 0 starts at y 42 and direction 2 at y 125, while
      // other directions keep posY.
      this.posX = RandomUtil.randomShort((short)84, (short)167);
      switch(direction) {
      case 0:
         this.posY = 42;
         break;
      case 2:
         this.posY = 125;
         break;
      default:
         break;
      }

      return super.setPosition(this.posX, this.posY, direction);
   }

   public final void tryMove() {
      // Requires a planned path; the next cell and direction are copied from it, and progress
      // restarts at 0.
      this.nextX = this.path.column;
      this.nextY = this.path.row;
      this.direction = this.path.direction;
      this.progress = 0;
      this.moving = true;
      super.tryMove();
   }

   public final int getSpeed() {
      // Types outside 9 to 12 give -1, both here and in getRange.
      switch(this.type) {
      case 9:
         return 200;
      case 10:
         return 2000;
      case 11:
         return 700;
      case 12:
         return 3500;
      default:
         return -1;
      }
   }

   public final int getRange() {
      int range = -1;
      switch(this.type) {
      case 9:
         range = 328;
         break;
      case 10:
         range = 33;
         break;
      case 11:
         range = 94;
         break;
      case 12:
         range = 19;
         break;
      default:
         break;
      }

      return range;
   }
}
