/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * Picks the presenter by the item's class: the presenter, or the selector's choice, registered for
 * the class or its nearest superclass. A null item, or one of no registered class, gets null.
 */
package de.pfaffenrodt.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClassPresenterSelector extends PresenterSelector {

    private final HashMap<Class<?>, Object> classMap = new HashMap<>();
    private final ArrayList<Presenter> presenters = new ArrayList<>();

    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        classMap.put(cls, presenter);
        if (!presenters.contains(presenter)) {
            presenters.add(presenter);
        }
        return this;
    }

    public ClassPresenterSelector addClassPresenterSelector(Class<?> cls, PresenterSelector presenterSelector) {
        classMap.put(cls, presenterSelector);
        for (Presenter presenter : presenterSelector.getPresenters()) {
            if (!presenters.contains(presenter)) {
                presenters.add(presenter);
            }
        }
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item == null) {
            return null;
        }
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Object presenter = classMap.get(cls);
            if (presenter instanceof PresenterSelector) {
                return ((PresenterSelector) presenter).getPresenter(item);
            }
            if (presenter != null) {
                return (Presenter) presenter;
            }
        }
        return null;
    }

    @Override
    public Presenter[] getPresenters() {
        return presenters.toArray(new Presenter[0]);
    }
}
