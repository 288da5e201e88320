/**
 * Moves a view position stored as 16.16 fixed point toward a tile area and can shake it.
 * scrollToTarget turns a tile rectangle into a target position through the subclass's toScreenX
 * and toScreenY, splits a speed over both axes and enters state 1 through setState, which records
 * the start point. update then recomputes the position each tick from that start point and the
 * elapsed ticks, clamps it at the target and stops; in follow mode it then scrolls once more to
 * the cursor. A running shake adds random offsets each tick while the session is active.
 */
public abstract class PanController {
   /**
    * 1 while a scroll is in progress; stop sets it back to 0.
    */
   public byte state = 0;
   /**
    * Reset by setState; velocity times this count gives the offset from the start point, so each
    * position is recomputed rather than summed, and rounding errors do not add up.
    */
   private int elapsedTicks;
   public boolean shaking;
   /**
    * Adds up the deltas of the shake; once it passes shakeDuration the shake ends.
    */
   public int shakeTime;
   public int shakeDuration;
   /**
    * In whole pixels; each offset is shifted left by 16 to match the fixed-point position.
    */
   public int jitterRange;
   public boolean following;
   public int posX = 0;
   public int posY = 0;
   private int targetX = 0;
   private int targetY = 0;
   public int speed = 0;
   /**
    * 65536 is one pixel in 16.16, so a move whose summed distance on both axes is at most one
    * pixel starts no scroll.
    */
   private int threshold = 65536;
   private int startX = 0;
   private int startY = 0;
   private int velocityX = 0;
   private int velocityY = 0;
   public int followSpeed = 0;

   public final boolean update(int delta) {
      boolean handled = false;
      int tick;
      if (this.state == 1) {
         tick = delta;
         // While following, time stands still whenever the session is inactive, so the scroll
         // freezes in place.
         if (this.following && !((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive()) {
            tick = 0;
         }

         this.elapsedTicks += tick;
         tick = this.velocityX * this.elapsedTicks;
         int dy = this.velocityY * this.elapsedTicks;
         int nextPositionX = this.posX;
         int nextPositionY = this.posY;
         // Each axis moves only while it differs from its target, and the clamp stops it from
         // passing the target on the last tick.
         if (this.posX < this.targetX) {
            nextPositionX = this.startX + tick;
            if (nextPositionX >= this.targetX) {
               nextPositionX = this.targetX;
            }
         } else {
            if (this.posX > this.targetX) {
               nextPositionX = this.startX - tick;
               if (nextPositionX <= this.targetX) {
                  nextPositionX = this.targetX;
               }
            }
         }

         if (this.posY < this.targetY) {
            nextPositionY = this.startY + dy;
            if (nextPositionY >= this.targetY) {
               nextPositionY = this.targetY;
            }
         } else {
            if (this.posY > this.targetY) {
               nextPositionY = this.startY - dy;
               if (nextPositionY <= this.targetY) {
                  nextPositionY = this.targetY;
               }
            }
         }

         this.setPosition(nextPositionX, nextPositionY);
         if (nextPositionX == this.targetX) {
            if (nextPositionY == this.targetY) {
               this.stop();
               // following is cleared before the call, so the scroll to the cursor uses speed
               // rather than followSpeed and does not start another follow.
               if (this.following) {
                  this.following = false;
                  BuildTool structure = ((GameMain)simcitydeluxe.game.main).state.cityStart.getCursor();
                  this.scrollToTarget(structure.getX(), structure.getY(), 1, 1, false, true, true);
               }
            }
         }

         handled = true;
      }

      // Screen shake: random offsets until the idle limit is exceeded.
      if (this.shaking && ((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive()) {
         // A zero delta neither advances the shake nor moves the view; each offset is added to the
         // current position, so shake offsets add up from tick to tick, though a running scroll
         // overwrites them next tick.
         if (delta != 0) {
            this.shakeTime += delta;
            if (this.shakeTime > this.shakeDuration) {
               this.shaking = false;
            } else {
               tick = this.jitterRange;
               tick = RandomUtil.randomInt(-tick, tick);
               int dy = this.jitterRange;
               dy = RandomUtil.randomInt(-dy, dy);
               this.setPosition(this.posX + (tick << 16), this.posY + (dy << 16));
            }
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Used only in vertical centering; subclasses may override this and getHeight.
    */
   public int getTopOffset() {
      return 40;
   }

   public int getHeight() {
      return 258;
   }

   public abstract int toScreenX(int tileX, int tileY);

   public abstract int toScreenY(int tileX, int tileY);

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public void stop() {
      this.state = 0;
   }

   /**
    * Recording the start point here is what lets update measure its offsets from where the scroll
    * began.
    */
   public final void setState(byte newState) {
      this.state = newState;
      this.elapsedTicks = 0;
      this.startX = this.posX;
      this.startY = this.posY;
   }

   /**
    * maxTime 0 means the scroll duration is not capped.
    */
   public final boolean scrollToTarget(int tileX, int tileY, int spanX, int spanY, boolean instant, boolean force, boolean alignCenter) {
      return this.scrollToTarget(tileX, tileY, spanX, spanY, instant, force, alignCenter, 0);
   }

   public final boolean scrollToTarget(int tileX, int tileY, int spanX, int spanY, boolean instant, boolean force, boolean alignCenter, int maxTime) {
      // The rectangle spans spanX by spanY tiles ending at tileX and tileY; for example tileX 10
      // and spanX 3 give tiles 8 to 11 as the bounds fed to the screen mapping.
      int minTileX = tileX - (spanX - 1);
      int maxTileY = tileY + 1;
      int minTileY = tileY - (spanY - 1);
      int maxTileX = tileX + 1;
      int minScreenX = this.toScreenX(minTileX, maxTileY);
      int minScreenY = this.toScreenY(minTileX, minTileY);
      int maxScreenX = this.toScreenX(maxTileX, minTileY);
      int maxScreenY = this.toScreenY(maxTileX, maxTileY);
      int halfWidth = (maxScreenX - minScreenX) / 2;
      int topOffset = this.getTopOffset();
      int centerScreenX = minScreenX + halfWidth - 120;
      int targetPosX = centerScreenX << 16;
      // alignCenter places the target 64 pixels higher.
      int verticalOffset = alignCenter ? -64 : 0;
      int halfHeight = (maxScreenY - minScreenY) / 2;
      int visibleHeight = this.getHeight();
      int centerScreenY = verticalOffset + minScreenY + halfHeight - (visibleHeight / 2) - topOffset;
      int targetPosY = centerScreenY << 16;
      boolean reached;
      // instant jumps at once and reports true; the check below then finds the target reached and
      // stops.
      if (instant) {
         this.setPosition(targetPosX, targetPosY);
         reached = true;
      } else {
         reached = false;
      }

      int dx;
      // Already at the target: nothing moves, and the result is true only for an instant jump.
      if (this.posX == targetPosX) {
         if (this.posY == targetPosY) {
            this.stop();
            return reached;
         }
      }

      // Without force, a rectangle that isOutOfView reports as visible leaves the view where it is
      // and returns false, unless the jump was instant.
      if (force || this.isOutOfView(minScreenX, minScreenY, maxScreenX, maxScreenY)) {
         dx = targetPosX - this.posX;
         int adx = dx < 0 ? -dx : dx;
         int ady = targetPosY - this.posY;
         ady = ady < 0 ? -ady : ady;
         int totalDist = adx + ady;
         if (totalDist > this.threshold) {
            int effectiveSpeed;
            if (this.following) {
               effectiveSpeed = this.followSpeed;
            } else {
               effectiveSpeed = this.speed;
               if (maxTime != 0) {
                  // Speed up so the scroll finishes within maxTime.
                  dx = (int)(((long)totalDist << 16) / (long)effectiveSpeed);
                  int maxSpeedTime = maxTime << 16;
                  if (maxSpeedTime < dx) {
                     effectiveSpeed = (int)(((long)(int)(((long)dx << 16) / (long)maxSpeedTime) * (long)effectiveSpeed) >> 16);
                  }
               }
            }

            // Speed is split by each axis's share of the summed distance, e.g. speed 4 with 30 px
            // across and 10 px down gives 3 and 1 px per tick.
            this.velocityX = (int)(((long)(int)((long)effectiveSpeed * (long)adx >> 16) << 16) / (long)totalDist);
            this.velocityY = (int)(((long)(int)((long)effectiveSpeed * (long)ady >> 16) << 16) / (long)totalDist);
            this.targetX = targetPosX;
            this.targetY = targetPosY;
            this.setState((byte)1);
         }

         // True also when the distance is within the threshold, though then the position is not
         // moved to the target.
         reached = true;
      }

      return reached;
   }

   public abstract boolean isOutOfView(int minX, int minY, int maxX, int maxY);
}
