/*
 * Lazily builds the debug message reporting the index just past the mention's '@' and the cursor
 * position; the text is produced only when invoke runs.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.IntRef;

public final class AtIndexLog extends LambdaBase implements Function0  {
    /**
     * Shared mutable holder, so invoke prints the element's value at logging time, not a copy
     * taken at construction.
     */
    final IntRef atIndex;
    final int cursorIndex;

    public AtIndexLog(IntRef $atIndex, int $cursorIndex) {
        super(0);
        this.atIndex = $atIndex;
        this.cursorIndex = $cursorIndex;
    }

    @Override
    public final String invoke() {
        return "query mention atIndex " + this.atIndex.element + " cursorIndex " + this.cursorIndex;

    }
}
