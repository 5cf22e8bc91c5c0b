/*
 * Holds a fetchContent flag, false by default, and an untyped content payload. content starts as a
 * bare Object rather than null, and toString reports only the flag.
 */
package de.valbenix.radioapp.model.tiles;

public class FetchContentVO implements IContentVO {

    private boolean fetchContent = false;
    private Object content = new Object();


    public boolean isFetchContent() {
        return fetchContent;
    }


    public void setFetchContent(boolean fetchContent) {
        this.fetchContent = fetchContent;
    }


    @Override
    public String toString() {
        return "FetchContentVO [fetchContent=" + fetchContent + "]";
    }


    public Object getContent() {
        return content;
    }


    public void setContent(Object content) {
        this.content = content;
    }

}
