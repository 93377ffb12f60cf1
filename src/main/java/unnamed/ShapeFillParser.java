/*
 * Reads one shape-fill JSON object into a ShapeFill. The keys nm, c, o, fillEnabled, r and hd are
 * matched by their position in JSON_NAMES, and any other key is skipped with its value. Missing
 * fields keep defaults: null name and color, false flags, full opacity and winding fill.
 */
package unnamed;

import android.graphics.Path;

import java.io.IOException;
import java.util.Collections;

public abstract class ShapeFillParser {

    public static final JsonReader.Options JSON_NAMES = JsonReader.Options.of("nm", "c", "o", "fillEnabled", "r", "hd");

    public static ShapeFill parse(JsonReader reader, LottieComposition composition) throws IOException {
        String name = null;
        AnimatableIntegerValue opacity = null;
        AnimatableColorValue color = null;
        boolean fillEnabled = false;
        int fillRule = 1;
        boolean hidden = false;
        while(reader.hasNext()) {
            // selectName yields the key's index in JSON_NAMES, so the case numbers must follow
            // that order; unmatched keys fall to default.
            switch(reader.selectName(ShapeFillParser.JSON_NAMES)) {
                case 0: {
                    name = reader.nextString();
                    break;
                }
                case 1: {
                    color = AnimatableValueParser.parseColor(reader, composition);
                    break;
                }
                case 2: {
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                }
                case 3: {
                    fillEnabled = reader.nextBoolean();
                    break;
                }
                case 4: {
                    fillRule = reader.nextInt();
                    break;
                }
                case 5: {
                    hidden = reader.nextBoolean();
                    break;
                }
                default: {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        // A missing "o" becomes a single static keyframe of 100.
        if(opacity == null) {
            opacity = new AnimatableIntegerValue(Collections.singletonList(new Keyframe(Integer.valueOf(100))));
        }
        // A rule of 1 maps to WINDING; every other value, for example 2, maps to EVEN_ODD.
        Path.FillType fillType = fillRule == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
        return new ShapeFill(name, fillEnabled, fillType, color, opacity, hidden);
    }
}
