/*
 * Holds the regional event list, event arrays per category and one detail event in a single lazily
 * created shared instance. Each setter stores its value first and then hands any non-null value to
 * every registered listener, so a listener that reads the store back sees the new data. clearData
 * drops all data and all listeners. A listener registered after that starts a new list.
 */
package de.valbenix.radioapp.fragments.vtipps.data;

import de.valbenix.radioapp.model.vtipps.DetailEventVO;
import de.valbenix.radioapp.model.vtipps.EventsVO;
import de.valbenix.radioapp.model.vtipps.ReceivedDataListener;
import de.valbenix.radioapp.model.vtipps.RegioEventsVO;

import java.util.ArrayList;
import java.util.Hashtable;

/** This class is used to provide the data as singleton */
public class VTippsDataStore
{
    private RegioEventsVO[] regioEvents;
    /**
     * Created by the first setEvents call and dropped by clearData, so lookups treat a null table
     * as having no events for any category.
     */
    private Hashtable<String, EventsVO[]> eventsHashTable;
    private DetailEventVO detailEvent;

    /**
     * Starts empty and becomes null after clearData until registerDataListener builds a new list.
     */
    private ArrayList<ReceivedDataListener> listeners = new ArrayList<>();

    private static VTippsDataStore instance;


    private VTippsDataStore()
    {
    }


    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static VTippsDataStore getInstance()
    {
        if(instance == null)
        {
            instance = new VTippsDataStore();
        }

        return instance;
    }


    public RegioEventsVO[] getRegioEvents()
    {
        return regioEvents;
    }


    public void setRegioEvents(RegioEventsVO[] events)
    {
        this.regioEvents = events;

        // A null array is stored but not announced, so listeners are only called with data; an
        // empty array is still announced.
        if(listeners != null && events != null)
        {
            for(ReceivedDataListener listener : listeners)
            {
                listener.onReceivedData(events);
            }
        }
    }


    public boolean hasRegioEvents()
    {
        // An empty array counts as no data, so this is false both before any download and after an
        // empty result.
        return (this.regioEvents != null && this.regioEvents.length > 0);
    }


    public EventsVO[] getEvents(String category)
    {
        // Gives null when nothing was ever stored, after clearData, or when the category has no
        // entry.
        if(this.eventsHashTable != null)
            return this.eventsHashTable.get(category);
        else
            return null;
    }


    public boolean hasEvents(String category)
    {
        EventsVO[] events = getEvents(category);

        if(events != null && events.length > 0)
            return true;
        else
            return false;
    }


    public void setEvents(String category, EventsVO[] events)
    {
        // A null category is ignored entirely: nothing is stored and no listener is called.
        if(category == null)
            return;

        if(eventsHashTable == null)
            eventsHashTable = new Hashtable<>();

        // A second call with the same category replaces the earlier array.
        this.eventsHashTable.put(category, events);

        if(listeners != null && events != null)
        {
            for(ReceivedDataListener listener : listeners)
            {
                listener.onReceivedData(events);
            }
        }
    }


    public DetailEventVO getDetailEvent()
    {
        return this.detailEvent;
    }


    public void setDetailEvent(DetailEventVO event)
    {
        this.detailEvent = event;

        if(listeners != null && event != null)
        {
            for(ReceivedDataListener listener : listeners)
            {
                listener.onReceivedData(event);
            }
        }
    }


    public boolean hasDetailEvent()
    {
        return (this.detailEvent != null);
    }


    public boolean hasDetailEvent(int id)
    {
        if(!hasDetailEvent())
            return false;

        // True only when a detail is held and its id matches, e.g. holding id 42 answers true for
        // 42 and false for 7.
        return (this.detailEvent.getId() == id);
    }


    /**
     * Unlike clearData, this keeps the listeners and the other data.
     */
    public void removeDetailEvent()
    {
        this.detailEvent = null;
    }


    public void clearData()
    {
        this.regioEvents = null;

        if(eventsHashTable != null)
        {
            eventsHashTable.clear();
            eventsHashTable = null;
        }

        this.detailEvent = null;

        if(listeners != null)
        {
            listeners.clear();
        }

        // While this is null, the setters skip notification until registerDataListener creates a
        // fresh list.
        listeners = null;
    }


    public void registerDataListener(ReceivedDataListener listener)
    {
        if(listeners == null)
            listeners = new ArrayList<>();

        // Null listeners are dropped; a listener added twice is called twice, and unregister
        // removes only one occurrence.
        if(listener != null)
            listeners.add(listener);
    }


    public void unregisterDataListener(ReceivedDataListener listener)
    {
        if(listeners != null && listener != null)
            listeners.remove(listener);
    }
}
