/*
 * Exposes a list of integer codes as a read-only list of AdFormatType values, converting each
 * element on get and returning AD_FORMAT_TYPE_UNSPECIFIED for a code with no match; size follows
 * the backing list.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public final class AdFormatList extends AbstractList {
    public final AdFormatMapper converter;
    public final List values;

    public AdFormatList(List list, AdFormatMapper adFormatMapper) {
        this.values = list;
        this.converter = adFormatMapper;
    }

    @Override
    public final Object get(final int i) {
        AdFormatType adFormatType = AdFormatType.forNumber((Integer) this.values.get(i));
        return adFormatType == null ? AdFormatType.AD_FORMAT_TYPE_UNSPECIFIED : adFormatType;
    }

    @Override
    public final int size() {
        return this.values.size();
    }
}
