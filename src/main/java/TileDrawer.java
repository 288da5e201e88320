/**
 * Draws the tiles of the isometric city map, choosing a sprite sheet and frame from each tile code.
 */
public final class TileDrawer {
   public ChannelState map;
   /**
    * Indexed by the sheet number drawTile derives from each tile code; the constructor allocates
    * 19 sheets.
    */
   public SpriteSheet[] tileSprites;
   public SceneNode panel;
   public TileMap tileMap;

   public TileDrawer(){
      this.tileSprites = null;
      this.tileSprites = new SpriteSheet[19];
   }

   public final boolean isMapReady(){
      return this.map != null && this.map.isLoaded();
   }

   /**
    * Inverts drawTile's projection back to map x: multiplying by 334 and shifting by 16
    * approximates dividing by 196, so point (30, 30) gives 334*630>>16 = 3.
    */
   public static int columnAt(int x, int y){
      return 334 * (y * 14 + x * 7) >> 16;
   }

   /**
    * Same inversion for map y: (30, 30) gives 334*210>>16 = 1, so that point lies on tile (3, 1).
    */
   public static int rowAt(int x, int y){
      return 334 * (y * 14 - x * 7) >> 16;
   }

   public final void drawTile(Graphics2 g, int x, int y, int offsetX, int offsetY){
      short tile = this.tileMap.getTile(x, y);
      int size = 14;
      // Each map step moves 14 pixels across and 7 down, so tile (3, 1) with no offset lands at
      // (28, 28).
      int baseX = x * size - y * size - offsetX;
      int baseY = x * (size / 2) + y * (size / 2) - offsetY;
      // A tile code of 0 draws nothing.
      if(tile != 0){
         byte sprite = 20;
         int drawX = baseX;
         // The high byte picks the sheet, which stays 20 for unlisted kinds. For 10752 and 11008
         // the low byte picks it instead, so 10757 gives sheet 11 and 11015 gives 7/3+15 = 17.
         switch(tile & 0xff00){
         case 256:
            sprite = 5;
            break;
         case 9984:
            sprite = 3;
            break;
         case 10752:
            sprite = (byte)((tile & 255) + 6);
            break;
         case 11008:
            sprite = (byte)((tile & 255) / 3 + 15);
            break;
         case 11264:
         case 11520:
         case 34304:
         case 42496:
            sprite = 2;
            break;
         case 12032:
            sprite = 18;
            break;
         case 13568:
            sprite = 1;
            break;
         case 26368:
            sprite = 4;
            break;
         case 29952:
            sprite = 0;
            break;
         }

         int isFlat;
         if((tile & 65280) == 256){
            isFlat = 1;
         } else {
            isFlat = 0;
         }

         int isFlatEdge;
         // Only code 256 itself, with high byte 256 and low byte 0, is shifted right by one tile
         // width of 14 pixels.
         if(isFlat != 0 && (tile & 255) == 0){
            isFlatEdge = 1;
         } else {
            isFlatEdge = 0;
         }

         if(isFlatEdge != 0){
            drawX += size;
         }

         short frame = tile;
         int kind = tile & '\uff00';
         // On sheet 0, kinds 29952, 13568 and 30976 keep their own frame; any other kind becomes
         // 29952, whose low byte is frame 0.
         if(sprite == 0){
            int altKind;
            if(kind == 30976){
               altKind = 1;
            } else {
               altKind = 0;
            }

            if(altKind == 0){
               int knownKind;
               if(kind != 29952 && kind != 13568){
                  int recheckAltKind;
                  if(kind == 30976){
                     recheckAltKind = 1;
                  } else {
                     recheckAltKind = 0;
                  }

                  if(recheckAltKind == 0){
                     knownKind = 0;
                  } else {
                     knownKind = 1;
                  }
               } else {
                  knownKind = 1;
               }

               if(knownKind == 0){
                  frame = 29952;
               }
            } else {
               frame = 29952;
            }
         }

         if(TileCoord.isPlannedRoad(kind)){
            int plannedValid;
            // Planned roads draw frame 17 when the frame's high byte is 11264 and frame 16
            // otherwise, these being the low bytes of 11281 and 11536.
            if((frame & 65280) == 11264){
               plannedValid = 1;
            } else {
               plannedValid = 0;
            }

            if(plannedValid != 0){
               frame = 11281;
            } else {
               frame = 11536;
            }
         }

         int isIndexedKind;
         if(kind == 10752){
            isIndexedKind = 1;
         } else {
            isIndexedKind = 0;
         }

         // Kinds 10752 and 11008 used their low byte to choose the sheet, so they draw frame 0.
         if(isIndexedKind == 0){
            int isGroupedKind;
            if(kind == 11008){
               isGroupedKind = 1;
            } else {
               isGroupedKind = 0;
            }

            if(isGroupedKind != 0){
               frame = 0;
            }
         } else {
            frame = 0;
         }

         int frameIndex = frame & 255;
         if(-1 != frameIndex){
            this.tileSprites[sprite].draw(frameIndex, g, (short)drawX, (short)baseY, (short)255);
         }
      }

   }
}
