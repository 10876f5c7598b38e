// Stand-in for Mojang's DataFixerUpper JsonOps (not the real code): DynamicOps over Gson's JSON tree.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject o = new JsonObject();
        map.forEach(o::add);
        return o;
    }

    public DataResult<String> getStringValue(JsonElement e) {
        // Number primitives fail here; DataFixerUpper's JsonOps returns their text.
        return e instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString()) : DataResult.error("Not a string: " + e);
    }

    public DataResult<Number> getNumberValue(JsonElement e) {
        // Booleans fail here; DataFixerUpper's JsonOps reads them as 1 or 0.
        return e instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber()) : DataResult.error("Not a number: " + e);
    }

    public DataResult<Map<String, JsonElement>> getMap(JsonElement e) {
        if (!(e instanceof JsonObject o)) return DataResult.error("Not a map: " + e);
        Map<String, JsonElement> map = new LinkedHashMap<>();
        o.entrySet().forEach(en -> map.put(en.getKey(), en.getValue()));
        return DataResult.success(map);
    }
}
