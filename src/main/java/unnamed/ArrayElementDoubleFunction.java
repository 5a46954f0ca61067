package unnamed;

import java.util.function.IntToDoubleFunction;

import org.apache.commons.compress.harmony.unpack200.CpBands;

/**
 * Reference to array element as double.
 */
public final class ArrayElementDoubleFunction implements IntToDoubleFunction {
  public final long[] array;

  public ArrayElementDoubleFunction(long[] array) {
    this.array = array;
  }

  @Override
  public double applyAsDouble(int i) {
    // The long at the index read as double bits, as CpBands does; no bounds check is done here.
    return Double.longBitsToDouble(array[i]);
  }
}
