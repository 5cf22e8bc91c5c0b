/*
 * Reads one JSON value as a tree, picks a delegate adapter by its "type" string, and lets that
 * adapter build the concrete ContentElement from the same tree. The delegate map is supplied by
 * ContentElementGsonTypeAdapterFactory.
 */
package de.valbenix.radioapp.api.deserializer;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import java.io.IOException;
import java.util.Map;

/**
 * This is a type adapter class to use the content element base with processing of json object tree.
 * 1. parse json object tree
 * 2. parse concrete class of ContentElement
 */
public class ContentElementGsonTypeAdapter extends TypeAdapter<ContentElement> {
    private static final String TAG = "ContentElementGsonTypeA";
    private final TypeAdapter<JsonElement> jsonElementAdapter;
    private Map<String,TypeAdapter<? extends ContentElement>> typeAdapterMap;

    public ContentElementGsonTypeAdapter(TypeAdapter<JsonElement> jsonElementAdapter,
                                          Map<String,TypeAdapter<? extends ContentElement>> typeAdapterMap){
        this.jsonElementAdapter = jsonElementAdapter;
        this.typeAdapterMap = typeAdapterMap;
    }

    @Override
    public void write(JsonWriter out, ContentElement contentElement) throws IOException {
        // Read-only: any attempt to serialize a ContentElement through this adapter throws.
        throw new RuntimeException("write not supported with ContentElementGsonTypeAdapter");
    }

    @Override
    public ContentElement read(JsonReader in) throws IOException {
        // Reading the whole value into a tree lets "type" be found anywhere in the object before
        // the concrete class is chosen. A value that is not an object makes getAsJsonObject throw.
        JsonObject jsonObjectTree = jsonElementAdapter.read(in).getAsJsonObject();
        if(!jsonObjectTree.has("type")){
            Log.e(TAG,"read contentElement without type" + jsonObjectTree.toString());
            // A missing or unknown type yields null rather than an error, so the caller receives
            // null for that element.
            return null;
        }
        String type = jsonObjectTree.get("type").getAsString();
        TypeAdapter<? extends ContentElement> typeAdapter = typeAdapterMap.get(type);
        if(typeAdapter != null) {
            return typeAdapter.fromJsonTree(jsonObjectTree);
        } else {
            Log.e(TAG,"read contentElement unsupported type" + jsonObjectTree.toString());
            return null;
        }
    }
}
