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
    // Passes the array and index unchanged to CpBands.b; no bounds check is done here.
    return CpBands.b(array, i);
  }
}
