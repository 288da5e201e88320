/**
 * Static helpers for menu lookup, shifting items in a list widget, percentage rolls, number
 * substitution into text and sprite-to-node overlap tests. It also holds zone painter fields, and
 * the map constructor makes model, tool and current all refer to one painter.
 */
public final class WorldUtils {
   public ZonePainter model;
   public ZonePainter tool, current;

   public static int indexOfEntry(CarouselMenu menu, int id) {
      int count = menu.itemCount;

      for(int i = 0; i < count; ++i) {
         if (menu.getItem(i).command == id) {
            return i;
         }
      }

      return -1;
   }

   public static void insertSprite(ItemListWidget list, Element item, int index) {
      item.setVisible(true);
      // itemCount grows first, so items needs room for the extra entry; later items shift down one
      // slot and are placed at slot times the inserted item's height.
      int last = list.itemCount++;
      short itemHeight = item.height;

      for(int slot = last; slot > index; --slot) {
         list.items[slot] = list.items[slot - 1];
         list.items[slot].setPosition((short)0, (short)(slot * itemHeight));
      }

      item.setPosition((short)0, (short)(index * itemHeight));
      list.items[index] = item;
      list.updateScrollers();
   }

   public static void removeSprite(ItemListWidget list, int index) {
      Element item = list.items[index];
      item.setVisible(false);
      int count = list.itemCount;
      short itemHeight = item.height;

      // Later items move up one slot and are repositioned by the removed item's height; the count
      // drops by one afterwards.
      for(; index < count - 1; ++index) {
         list.items[index] = list.items[index + 1];
         list.items[index].setPosition((short)0, (short)(index * itemHeight));
      }

      list.itemCount = count - 1;
      list.updateScrollers();
   }

   public static boolean rollChance(int percent) {
      boolean hit;
      // A roll from randomShort(1, 100) at or below percent is a hit; e.g. percent 30 hits on
      // rolls up to 30.
      if (RandomUtil.randomShort((short)1, (short)100) <= percent) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   public static boolean rollChanceWith(RandomSource random, int percent) {
      boolean hit;
      // Same test, drawing from the given source, so results follow that source's sequence.
      if (random.nextRandom((short)1, (short)100) <= percent) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   // Replaces the '%' placeholder in the text with the given number.
   public static ShortString writeString(ShortString text, int value) {
      // 37 is the '%' character.
      int index = text.indexOf((short)37);
      ShortString digits = new ShortString(value);
      int length;
      if ((length = ValueTracker.lengthOf(digits.chars)) <= 0) {
         for(int i = 0; i < length; ++i) {
            text.chars[index + i] = digits.chars[i];
         }

         text.deleteChars(index + length, 1 - length);
      } else {
         // The first digit overwrites the '%' and the remaining digits are inserted after it; e.g.
         // 42 into "a%b" gives "a42b".
         for(int i = 0; i <= 0; ++i) {
            text.chars[index] = digits.chars[0];
         }

         for(int i = 1; i < length; ++i) {
            text.insertChar(index + i, digits.chars[i]);
         }
      }

      return text;
   }

   public static boolean overlaps(SpriteSheet sheet, int frame, SceneNode node, int originX, int originY) {
      // Frame bounds are the origin plus the frame's offset, with width and height read from
      // entries 2 and 3 of the frame's eight-value record; edges are inclusive.
      int left = originX + sheet.getOffsetX(frame);
      int top = originY + sheet.getOffsetY(frame);
      int right = left + sheet.frameData[(frame << 3) + 2] - 1;
      int bottom = top + sheet.frameData[(frame << 3) + 3] - 1;
      boolean overlapping;
      // Inclusive rectangle test; node edges are truncated to short before comparing.
      if (left <= (short)(node.x + node.width - 1) && top <= (short)(node.y + node.height - 1) && right >= node.x && bottom >= node.y) {
         overlapping = true;
      } else {
         overlapping = false;
      }

      return overlapping;
   }

   public WorldUtils() {
      super();
   }

   public WorldUtils(TileMap map) {
      super();
      this.model = new ZonePainter(map);
      this.tool = this.current = this.model;
   }
}
