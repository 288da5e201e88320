// Keyframe table layout in data[]: [0] key count, [1] channels, [2] bytes per value,
// [3] value shift, [4] key shift, [5] interpolate flag, [6] period, [7] cached key index,
// then the keys from index 8, followed by the packed values.
public final class SampleCodec {
   /**
    * Slots 0 to 3 hold the found key's channel values and slots 4 to 7 those of the next key, so
    * interpolation handles at most four channels.
    */
   private static int[] scratch = new int[8];

   public static final void interpolateSample(int pos, int[] out, short[] data) {
      short count = data[1];
      // The period is stored shifted down like the keys; pos is wrapped into 0 up to the period,
      // e.g. period 100 and pos -30 give 70.
      int period = data[6] << data[4];
      int[] temp = scratch;
      if (period != 0) {
         int adj = pos % period;
         if (adj < 0) {
            adj += period;
         }

         pos = adj;
      }

      // A result of -1 (pos before the first key of a non-periodic table) is turned into index 0
      // by wrapIndex inside readSlot, so the first key's values are used.
      int index = findIndex(pos, data);
      readSlot(index, temp, 0, data);
      if (data[5] == 1) {
         readSlot(index + 1, temp, 4, data);
         int idx0 = wrapIndex(index, data);
         int idx1 = wrapIndex(index + 1, data);
         int x0 = data[8 + idx0] << data[4];
         int x1 = data[8 + idx1] << data[4];
         // The next key wrapped back to index 0, so it and pos are lifted by one period; e.g.
         // period 100, keys at 20 and 80, pos 10 gives x0 80, x1 120 and pos 110, weighting the
         // next key by 30 out of 40.
         if (idx0 > idx1) {
            if (pos < x1) {
               pos += period;
            }

            x1 += period;
         }

         int span;
         if ((span = x1 - x0) != 0) {
            // Adds half the span so the division rounds to nearest; for negative sums the bias is
            // -round + 1 because integer division truncates toward zero, e.g. values 0 and 10 over
            // span 4 at pos 1 give 12 / 4 = 3.
            int round = span >> 1;
            round = round < 0 ? -round : round;

            for(int i = 0; i < count; ++i) {
               int val;
               int bias;
               if ((val = (x1 - pos) * temp[i] + (pos - x0) * temp[i + 4]) < 0) {
                  bias = -round + 1;
               } else {
                  bias = round;
               }

               temp[i] = (val + bias) / span;
            }
         }
      }

      for(int i = 0; i < count; ++i) {
         out[i] = temp[i];
      }

   }

   public static final void writeSlot(int slot, int key, int[] values, short[] data) {
      short shift = 0;

      // Finds how far the key must shift to fit a signed short, e.g. 100000 needs shift 2 to
      // become 25000.
      for(int v = key; v < -32768 || v >= 32768; v >>= 1) {
         ++shift;
      }

      // Rescale all keys when the new key does not fit the current key shift.
      if (shift > data[4]) {
         // The key shift only grows: earlier keys and the period lose low bits when it is raised.
         for(int i = 0; i < data[0]; ++i) {
            int k =  i + 8;
            data[k]= (short)(data[k] >> shift - data[4]);
         }

         data[6] >>= shift - data[4];
         data[4] = shift;
      }

      data[slot + 8] = (short)(key >> data[4]);

      for(int i = 0; i < data[1]; ++i) {
         // Shifts the caller's values array in place, so the caller's numbers change.
         values[i] >>= -data[3];
      }

      int base = 8 + data[0];
      short width = data[2];
      // With width 2 each value takes one short at base + slot × channels; with width 1 pos counts
      // bytes, two per short.
      int pos = slot * (width * data[1]);
      if (width > 1) {
         pos = (pos >> 1) + base;
      }

      for(int i = 0; i < data[1]; ++i) {
         int v = values[i];
         if (width == 2) {
            data[pos]= (short)v;
         } else {
            int bit = pos & 1;
            int k =  base + (pos >> 1);
            // An even byte goes into the high half and an odd one into the low half, and the mask
            // keeps the other half unchanged.
            data[k]= (short)((data[k] & 255 << (bit << 3)) | (v & 255) << ((~pos & 1) << 3));
         }

         ++pos;
      }

   }
   // Finds the key at or before pos, trying the cached index and its successor before a binary search.
   private static int findIndex(int pos, short[] data) {
         int next;
         int nextIndex;
         // -1 in the cache slot means no index has been cached.
         if (data[7] != -1) {
             next = data[7];
            nextIndex = next < data[0] - 1 ? next + 1 : 0;
            // After the last key the successor index wraps to 0, which is then treated as having
            // no upper bound.
            if (data[next + 8] << data[4] <= pos && (nextIndex == 0 || data[nextIndex + 8] << data[4] > pos)) {
               return next;
            }

            next = nextIndex < data[0] - 1 ? nextIndex + 1 : 0;
            if (data[nextIndex + 8] << data[4] <= pos && (next == 0 || data[next + 8] << data[4] > pos)) {
            	data[7] = (short)nextIndex;
               return nextIndex;
            }
         }

         // The loop narrows low and next until they meet, returning at once on an exact key match.
         nextIndex = data[0] >> 1;
         next = data[0] - 1;

         int low = 0;
         while (next != low) {
            if (data[nextIndex + 8] << data[4] < pos) {
               low = nextIndex;
               int step = next - nextIndex >> 1;
               if (step <= 0) {
                  step = 1;
               }

               nextIndex += step;
            } else {
               if (data[nextIndex + 8] << data[4] <= pos) {
                  data[7] = (short)nextIndex;
                  return nextIndex;
               }

               next = nextIndex - 1;
               nextIndex = next - (next - low >> 1);
            }
         }

         // Before the first key the cache is cleared; a periodic table searches again at the
         // period, that is the end of the previous cycle, while a non-periodic one or pos already
         // equal to the period gives -1.
         if (low == 0 && data[8] << data[4] > pos) {
        	 data[7] = -1;
            return data[6] != 0 && data[6] << data[4] != pos ? findIndex(data[6] << data[4], data) : -1;
         } else {
        	 data[7] = (short)low;
            return low;
         }
      }

      private static void readSlot(int index, int[] output, int off, short[] data) {
         short keyCount = data[0];
         short width = data[2];
         short chans = data[1];
         int base = 8 + keyCount;
         // The index is wrapped first, and width-1 values are sign-extended by the byte cast,
         // taken from the high half for even positions.
         int pos = wrapIndex(index, data) * width * chans;
         if (width > 1) {
            pos = (pos >> 1) + base;
         }

         for(int i = 0; i < chans; ++i) {
        	 short v;
            if (width == 2) {
               v = data[pos];
            } else {
               int k =  pos >> 1;
               v = (byte)(data[base + k] >> ((~pos & 1) << 3));
            }

            ++pos;
            output[i + off] = v;
         }

      }

      // Clamps or wraps an out-of-range key index depending on whether the table is periodic.
      private static int wrapIndex(int index, short[] data) {
         int top = data[0];
         // With 5 keys a periodic table maps -1 to 4 and 5 to 0, while a non-periodic one maps -1
         // to 0 and 5 to 4.
         return index < 0 ? ((index = data[6] != 0 ? top - 1 : 0)) : (index >= top ? ((index = data[6] != 0 ? 0 : top - 1)) : index);
      }
   }
