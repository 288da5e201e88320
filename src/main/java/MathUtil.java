/**
 * Raises base to exponent by squaring: each set exponent bit multiplies the result by the current
 * square, with int overflow wrapping.
 */
public final class MathUtil {
   public static int power(int base, int exponent) {
      // A zero base returns 0 at once, whatever the exponent.
      if (base == 0) {
         return 0;
      } else {
         int result;
         for(result = 1; exponent != 0; base *= base) {
            if ((exponent & 1) == 1) {
               result = result * base;
            }

            exponent >>= 1;
         }

         return result;
      }
   }
}
