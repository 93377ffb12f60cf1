/*
 * Deferred log message reporting the mention keyword captured at construction; the string is built
 * only when invoke is called.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class KeywordLog extends LambdaBase implements Function0  {
    final String keyword;

    public KeywordLog(String $keyword) {
        super(0);
        this.keyword = $keyword;
    }

    @Override
    public final String invoke() {
        return "query mention keyword " + this.keyword;
    }
}
