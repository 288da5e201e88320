/**
 * Scene element that draws one sprite with optional flips and an opacity value, loads these from a
 * serialized object graph and exposes opacity as an animatable parameter. Unflipped tiles go
 * through a hand-clipped drawImage call, while any flip sends the whole sprite through drawRegion
 * with the element's own position and size.
 */
public class DrawableTile extends Element {
   public Sprite image;
   public boolean hFlip;
   public boolean vFlip;
   public short opacity = 255;

   /**
    * Size follows the image only when unflipped; flipped tiles keep the size already set, which
    * draw passes on to drawRegion.
    */
   public final void setImage(Sprite image) {
      this.image = image;
      if (this.image != null && !this.hFlip && !this.vFlip) {
         this.setSize(this.image.width, this.image.height);
      }

   }

   public void draw(Graphics2 graphics) {
      Sprite sprite;
      // An opacity of 0 skips drawing entirely.
      if ((sprite = this.image) != null && this.opacity != 0) {
         short alpha = this.opacity;
         boolean flipH = this.hFlip;
         boolean flipV = this.vFlip;
         int flipFlags = 0;
         if (flipH) {
            flipFlags = 524288;
         }

         if (flipV) {
            flipFlags |= 1048576;
         }

         // Bits 19 and 20 of the opacity value are masked off so those bits carry only the flip
         // flags set above.
         int drawFlags = alpha & -1572865 | flipFlags;
         if (!this.hFlip && !this.vFlip) {
            short nodeWidth = this.width;
            short nodeHeight = this.height;
            short screenX = (short)(this.x + graphics.translateX);
            short screenY = (short)(graphics.translateY + this.y);
            int transform = drawFlags & 458752;
            // These transforms swap the width and height of the drawn area.
            boolean rotated;
            // The four values are 4 to 7 in the three-bit field starting at bit 16.
            if (transform != 327680 && transform != 393216 && transform != 458752 && transform != 262144) {
               rotated = false;
            } else {
               rotated = true;
            }

            short clippedX = screenX;
            short clippedY = screenY;
            short clippedWidth;
            short clippedHeight;
            if (rotated) {
               clippedWidth = nodeHeight;
               clippedHeight = nodeWidth;
            } else {
               clippedWidth = nodeWidth;
               clippedHeight = nodeHeight;
            }

            // When the graphics is not marked as inside the clip, the drawn rectangle is
            // intersected with the clip rectangle; e.g. screenX 10, width 50 and clip 20..40 give
            // clippedX 20 and width 20.
            if (!graphics.insideClip) {
               short clipX = graphics.clipX;
               short clipY = graphics.clipY;
               int clipRight = clipX + graphics.clipWidth;
               int right = screenX + clippedWidth;
               int clipBottom = clipY + graphics.clipHeight;
               int bottom = screenY + clippedHeight;
               if (clipX > screenX) {
                  clippedX = clipX;
               }

               if (clipY > screenY) {
                  clippedY = clipY;
               }

               if (clipRight < right) {
                  right = clipRight;
               }

               if (clipBottom < bottom) {
                  bottom = clipBottom;
               }

               clippedWidth = (short)(right - clippedX);
               clippedHeight = (short)(bottom - clippedY);
            }

            // A rectangle wholly outside the clip ends with zero or negative size, and nothing is
            // drawn.
            if (clippedWidth > 0 && clippedHeight > 0) {
               int sourceX;
               int sourceY;
               // With a swapped transform the vertical clip offset selects the source column and
               // the horizontal one the source row.
               if (rotated) {
                  sourceX = 0 + (clippedY - screenY);
                  sourceY = 0 + (clippedX - screenX);
               } else {
                  sourceX = 0 + (clippedX - screenX);
                  sourceY = 0 + (clippedY - screenY);
               }

               graphics.drawImage(sprite, clippedX, clippedY, sourceX, sourceY, clippedWidth, clippedHeight, drawFlags);
            }

            return;
         }

         // Flipped tiles pass the whole sprite size together with the element's own x, y, width
         // and height, with no clip intersection done here.
         graphics.drawRegion(sprite, sprite.width, sprite.height, (short)0, (short)0, (short)0, (short)0, sprite.width, sprite.height, this.x, this.y, this.width, this.height, drawFlags);
      }

   }

   /**
    * Reads the superclass fields first, then the sprite reference, a flags byte (bit 0 horizontal
    * flip, bit 1 vertical flip) and an unsigned opacity byte; the order must match the stream.
    */
   public void load(ObjectGraphReader reader) {
      super.load(reader);
      this.image = (Sprite)reader.readObject((byte)21, true);
      ResourceStream input = reader.input;
      byte flags = input.readByte();
      this.hFlip = (flags & 1) != 0;
      this.vFlip = (flags & 2) != 0;
      this.opacity = (short)(input.readByte() & 255);
   }

   /**
    * Animation goes through the same parameter path as direct updates.
    */
   public void animate(int param, boolean write, PositionedObject target) {
      this.applyParam(param, write, target);
   }

   /**
    * Parameter 6 is opacity: reading stores it into the target's fifth coordinate, and writing
    * takes it from the target's world x, invalidating only when the value changes. Other
    * parameters go to the superclass.
    */
   public void applyParam(int param, boolean write, PositionedObject target) {
      if (param == 6) {
         if (!write) {
            target.coords[4] = this.opacity;
            return;
         }

         short value = (short)target.getWorldX();
         if (this.opacity != value) {
            this.opacity = value;
            this.invalidate();
            return;
         }
      } else {
         super.applyParam(param, write, target);
      }

   }
}
