/*
 * Holds one Random for the whole program, so every caller draws from the same sequence.
 */
package unnamed;

import java.util.Random;

public class RandomUtil {
  public static final Random random = new Random();

  /**
   * Returns 0 to n-1, each equally likely.
   */
  public static int nextInt(int n) {
    return random.nextInt(n);
  }
}
