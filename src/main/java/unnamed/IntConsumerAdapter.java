/*
 * Routes each int passed to accept to one of two targets chosen by kind. Kind 0 appends it to an
 * IntList; any other kind hands it to a SegmentHeader. The target must match its kind.
 */
package unnamed;

import java.util.function.IntConsumer;

import org.apache.commons.compress.harmony.pack200.IntList;
import org.apache.commons.compress.harmony.pack200.SegmentHeader;

public final class IntConsumerAdapter implements IntConsumer {
	public final int kind;
	public final Object target;

	public IntConsumerAdapter(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void accept(int value) {
		switch(kind) {
			case 0:
				((IntList) target).add(value);
				break;
			default:
				((SegmentHeader) target).appendBandCodingSpecifier(value);
				break;
		}
	}
}
