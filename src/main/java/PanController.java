public abstract class PanController {
   public byte state = 0;
   private int elapsedTicks;
   public boolean scrolling;
   public int idleTime;
   public int idleLimit;
   public int jitterRange;
   public boolean pending;
   public int posX = 0;
   public int posY = 0;
   private int targetX = 0;
   private int targetY = 0;
   public int speed = 0;
   private int threshold = 65536;
   private int startX = 0;
   private int startY = 0;
   private int velocityX = 0;
   private int velocityY = 0;
   public int fastSpeed = 0;

   public final boolean update(int delta) {
      boolean handled = false;
      int tick;
      if (this.state == 1) {
         tick = delta;
         if (this.pending && !((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive()) {
            tick = 0;
         }

         this.elapsedTicks += tick;
         tick = this.velocityX * this.elapsedTicks;
         int dy = this.velocityY * this.elapsedTicks;
         int nextPositionX = this.posX;
         int nextPositionY = this.posY;
         int flag;
         if ((flag = this.posX) < this.targetX) {
            flag = 1;
         } else {
            flag = 0;
         }

         int temp;
         if (flag != 0) {
            temp = this.startX + tick;
            nextPositionX = temp;
            if (temp >= this.targetX) {
               nextPositionX = this.targetX;
            }
         } else {
            if ((flag = this.posX) > this.targetX) {
               flag = 1;
            } else {
               flag = 0;
            }

            if (flag != 0) {
               temp = this.startX - tick;
               nextPositionX = temp;
               if (temp <= this.targetX) {
                  nextPositionX = this.targetX;
               }
            }
         }

         if ((flag = this.posY) < this.targetY) {
            flag = 1;
         } else {
            flag = 0;
         }

         if (flag != 0) {
            temp = this.startY + dy;
            nextPositionY = temp;
            if (temp >= this.targetY) {
               nextPositionY = this.targetY;
            }
         } else {
            if ((flag = this.posY) > this.targetY) {
               flag = 1;
            } else {
               flag = 0;
            }

            if (flag != 0) {
               temp = this.startY - dy;
               nextPositionY = temp;
               if (temp <= this.targetY) {
                  nextPositionY = this.targetY;
               }
            }
         }

         this.setPosition(nextPositionX, nextPositionY);
         if (nextPositionX == this.targetX) {
            flag = 1;
         } else {
            flag = 0;
         }

         if (flag != 0) {
            if (nextPositionY == this.targetY) {
               flag = 1;
            } else {
               flag = 0;
            }

            if (flag != 0) {
               this.stop();
               if (this.pending) {
                  this.pending = false;
                  BuildTool structure = ((GameMain)simcitydeluxe.game.main).state.cityStart.getCursor();
                  this.scrollToTarget(structure.getTileX(), structure.getTileY(), 1, 1, false, true, true);
               }
            }
         }

         handled = true;
      }

      // Screen shake: random offsets until the idle limit is exceeded.
      if (this.scrolling && ((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive()) {
         if (delta != 0) {
            this.idleTime += delta;
            if (this.idleTime > this.idleLimit) {
               this.scrolling = false;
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

   public int getWidth() {
      return 40;
   }

   public int getHeight() {
      return 258;
   }

   public abstract int getSnapX(int tileX, int tileY);

   public abstract int getSnapY(int tileX, int tileY);

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final void stop(int delta) {
      this.update(delta);
   }

   public void stop() {
      this.state = 0;
   }

   public final void setState(byte newState) {
      this.state = newState;
      this.elapsedTicks = 0;
      this.startX = this.posX;
      this.startY = this.posY;
   }

   public final boolean scrollToTarget(int tileX, int tileY, int spanX, int spanY, boolean instant, boolean force, boolean alignCenter) {
      return this.scrollToTarget(tileX, tileY, spanX, spanY, instant, force, alignCenter, 0);
   }

   public final boolean scrollToTarget(int tileX, int tileY, int spanX, int spanY, boolean instant, boolean force, boolean alignCenter, int maxTime) {
      int minTileX = tileX - (spanX - 1);
      int maxTileY = tileY + 1;
      int minTileY = tileY - (spanY - 1);
      int maxTileX = tileX + 1;
      int minScreenX = this.getSnapX(minTileX, maxTileY);
      int minScreenY = this.getSnapY(minTileX, minTileY);
      int maxScreenX = this.getSnapX(maxTileX, minTileY);
      int maxScreenY = this.getSnapY(maxTileX, maxTileY);
      int centerX = (maxScreenX - minScreenX) / 2;
      int visibleWidth = this.getWidth();
      int centerScreenX = minScreenX + centerX - 120;
      int targetPosX = centerScreenX << 16;
      int verticalOffset = alignCenter ? -64 : 0;
      int centerY = (maxScreenY - minScreenY) / 2;
      int visibleHeight = this.getHeight();
      int centerScreenY = verticalOffset + minScreenY + centerY - (visibleHeight / 2) - visibleWidth;
      int targetPosY = centerScreenY << 16;
      boolean reached;
      if (instant) {
         this.setPosition(targetPosX, targetPosY);
         reached = true;
      } else {
         reached = false;
      }

      int dx;
      int flag;
      if ((flag = this.posX) == targetPosX) {
         flag = 1;
      } else {
         flag = 0;
      }

      if (flag != 0) {
         if (this.posY == targetPosY) {
            flag = 1;
         } else {
            flag = 0;
         }

         if (flag != 0) {
            this.stop();
            return reached;
         }
      }

      if (force || this.canMove(minScreenX, minScreenY, maxScreenX, maxScreenY)) {
         dx = targetPosX - this.posX;
         int adx = dx < 0 ? -dx : dx;
         int ady = targetPosY - this.posY;
         ady = ady < 0 ? -ady : ady;
         int totalDist;
         if ((totalDist = adx + ady) > this.threshold) {
            flag = 1;
         } else {
            flag = 0;
         }

         if (flag != 0) {
            int baseSpeed = this.speed;
            int effectiveSpeed;
            if (this.pending) {
               effectiveSpeed = this.fastSpeed;
            } else {
               effectiveSpeed = baseSpeed;
               if (maxTime != 0) {
                  // Speed up so the scroll finishes within maxTime.
                  dx = (int)(((long)totalDist << 16) / (long)effectiveSpeed);
                  int maxSpeedTime = maxTime << 16;
                  if (maxSpeedTime < dx) {
                     flag = 1;
                  } else {
                     flag = 0;
                  }

                  if (flag != 0) {
                     effectiveSpeed = (int)(((long)(int)(((long)dx << 16) / (long)maxSpeedTime) * (long)effectiveSpeed) >> 16);
                  }
               }
            }

            this.velocityX = (int)(((long)(int)((long)effectiveSpeed * (long)adx >> 16) << 16) / (long)totalDist);
            this.velocityY = (int)(((long)(int)((long)effectiveSpeed * (long)ady >> 16) << 16) / (long)totalDist);
            this.targetX = targetPosX;
            this.targetY = targetPosY;
            this.setState((byte)1);
         }

         reached = true;
      }

      return reached;
   }

   public abstract boolean canMove(int minX, int minY, int maxX, int maxY);
}
