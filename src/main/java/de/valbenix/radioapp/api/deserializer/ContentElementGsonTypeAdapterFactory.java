/*
 * Plugs the type-dispatching adapter into Gson for ContentElement and each of its subclasses. The
 * constructor fixes which "type" values are known. On each create call the classes are turned into
 * delegate adapters and wrapped in a ContentElementGsonTypeAdapter.
 */
package de.valbenix.radioapp.api.deserializer;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.ShareButtonsContentElement;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;
import de.valbenix.radioapp.domain.model.content.WebViewContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryContentElement;

import java.util.Map;

public class ContentElementGsonTypeAdapterFactory implements
        TypeAdapterFactory {

    /**
     * Maps a "type" string to the class built for it; values missing from this map come out as
     * null.
     */
    private final ArrayMap<String, Class<? extends ContentElement>> typeClassMap;

    public ContentElementGsonTypeAdapterFactory() {
        typeClassMap = new ArrayMap<>();
        typeClassMap.put(TextContentElement.TYPE,TextContentElement.class);
        typeClassMap.put("shareButtons",ShareButtonsContentElement.class);
        typeClassMap.put(GalleryContentElement.TYPE,GalleryContentElement.class);
        typeClassMap.put(TextsliderContentElement.TYPE,TextsliderContentElement.class);
        typeClassMap.put(AudioContentElement.TYPE,AudioContentElement.class);
        typeClassMap.put("webview",WebViewContentElement.class);
        typeClassMap.put(StaggeredGalleryContentElement.TYPE, StaggeredGalleryContentElement.class);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Returning null for other types lets Gson try its next factory. Because subclasses match
        // too, a field declared as a concrete subclass is also read through the type dispatch.
        if (!ContentElement.class.isAssignableFrom(rawType)) {
            return null;
        }
        TypeAdapter<JsonElement> jsonElementAdapter =
                gson.getAdapter(JsonElement.class);
        Map<String,TypeAdapter<? extends ContentElement>> typeAdapterMap = getTypeAdapterMap(gson);
        // nullSafe makes a JSON null read as null without reaching read, and makes a null element
        // write as null.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        TypeAdapter<T> contentElementGsonTypeAdapter = (TypeAdapter<T>)
                new ContentElementGsonTypeAdapter(jsonElementAdapter,typeAdapterMap).nullSafe();
        return contentElementGsonTypeAdapter;
    }

    @NonNull
    private ArrayMap<String,TypeAdapter<? extends ContentElement>> getTypeAdapterMap(Gson gson) {
        ArrayMap<String,TypeAdapter<? extends ContentElement>> typeAdapterMap = new ArrayMap<>();
        for (Map.Entry<String, Class<? extends ContentElement>> typeClassMapEntry : typeClassMap.entrySet()) {
            // getDelegateAdapter skips this factory during the lookup, so each delegate is the
            // adapter Gson would use without it. Asking gson.getAdapter for a subclass would
            // return this dispatching adapter again and recurse. The map is rebuilt on every
            // create call.
            typeAdapterMap.put(typeClassMapEntry.getKey(),gson.getDelegateAdapter(this, TypeToken.get(typeClassMapEntry.getValue())));
        }
        return typeAdapterMap;
    }
}
