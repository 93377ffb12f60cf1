/*
 * Abstract base of a JSON tree. Its kind tests are instanceof checks against four wrapper
 * subclasses. Each getAs method casts to its own kind and throws IllegalStateException when the
 * element is of another kind. toString serialises the element through a JsonTextWriter into a
 * string.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {
    public boolean isJsonArray() {
        return this instanceof JsonArrayWrapper;
    }

    public boolean isJsonObject() {
        return this instanceof JsonObjectWrapper;
    }

    public boolean isJsonPrimitive() {
        return this instanceof JsonPrimitiveWrapper;
    }

    public boolean isJsonNull() {
        return this instanceof JsonNullWrapper;
    }

    public JsonObjectWrapper getAsJsonObject() {
        if (isJsonObject()) {
            return (JsonObjectWrapper)this;
        } else {
            // The message embeds toString, so it carries the element's serialised text. The same
            // holds for the other two getAs methods.
            throw new IllegalStateException("Not a JSON Object: " + this);
        }
    }

    public JsonArrayWrapper getAsJsonArray() {
        if (isJsonArray()) {
            return (JsonArrayWrapper)this;
        } else {
            throw new IllegalStateException("Not a JSON Array: " + this);
        }
    }

    public JsonPrimitiveWrapper getAsJsonPrimitive() {
        if (isJsonPrimitive()) {
            return (JsonPrimitiveWrapper)this;
        } else {
            throw new IllegalStateException("Not a JSON Primitive: " + this);
        }
    }


    @Override
    public String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonTextWriter jsonWriter = new JsonTextWriter(stringWriter);
            jsonWriter.setLenient(true);
            // JsonStreams.write walks this element and writes it to the writer, which fills
            // stringWriter.
            JsonStreams.write(this, jsonWriter);
            return stringWriter.toString();
        } catch (IOException e) {
            // Output goes to a StringWriter, which does not raise I/O failures. An IOException
            // here is therefore treated as an impossible state and reported as an AssertionError
            // instead of being declared.
            throw new AssertionError(e);
        }
    }
}
