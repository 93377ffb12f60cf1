/*
 * Reads one shape group object from a JSON reader. The keys nm, hd and it set the name, hidden
 * flag and child items, and each child is parsed by ShapeContentParser against the composition.
 * Unknown keys are skipped.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ShapeGroupParser {
    public static final JsonReader.Options OPTIONS = JsonReader.Options.of("nm", "hd", "it");

    public static ShapeGroupModel parse(JsonReader reader, ImageState composition) throws IOException {
        String name = null;
        boolean hidden = false;
        // Missing keys leave the defaults: a null name, not hidden, no items.
        List<ShapeContent> items = new ArrayList<>();

        // No beginObject or endObject is called here, so the caller must already have opened the
        // object; the loop ends at its last key.
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    hidden = reader.nextBoolean();
                    break;
                case 2:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ShapeContent item = ShapeContentParser.parse(reader, composition);
                        // Children the content parser returns as null are dropped, so items may be
                        // shorter than the JSON array.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }

        return new ShapeGroupModel(name, items, hidden);
    }
}
