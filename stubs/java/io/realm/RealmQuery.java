package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmQuery (in-memory replacement of Realm). Conditions are ANDed. A
 * path such as "items.uuid" follows links and lists; through a list it matches when any item does.
 */
public class RealmQuery<E extends RealmModel> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<String[]> paths = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private final List<Boolean> equals = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    /**
     * Live: the results run this query again each time they are read.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public E findFirst() {
        List<E> found = find(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        String[] path = fieldName.split("\\.");
        Class<?> type = clazz;
        // Only the existence of each field on the path is checked, not its type. Realm throws when
        // the value's type does not match the field.
        for (String name : path) {
            Field field = RealmStore.field(type, name);
            type = field.getType() == RealmList.class
                    ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
                    : field.getType();
        }
        paths.add(path);
        values.add(value);
        equals.add(equal);
        return this;
    }

    List<E> find(String sortField, final Sort sortOrder) {
        synchronized (store) {
            List<E> found = new ArrayList<>();
            for (RealmObject object : store.all(clazz)) {
                if (matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
            if (sortField != null) {
                final Field field = RealmStore.field(clazz, sortField);
                Collections.sort(found, new Comparator<E>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(E a, E b) {
                        Comparable<Object> x = (Comparable<Object>) RealmStore.get(field, a);
                        Object y = RealmStore.get(field, b);
                        int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                        return sortOrder == Sort.DESCENDING ? -order : order;
                    }
                });
            }
            return found;
        }
    }

    private boolean matches(Object object) {
        for (int i = 0; i < paths.size(); i++) {
            List<Object> found = new ArrayList<>();
            collect(object, paths.get(i), 0, found);
            boolean any = false;
            for (Object value : found) {
                boolean same = value == null ? values.get(i) == null : value.equals(values.get(i));
                if (same == equals.get(i)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static void collect(Object object, String[] path, int index, List<Object> out) {
        if (index == path.length) {
            out.add(object);
        } else if (object instanceof RealmList) {
            for (Object item : (RealmList<?>) object) {
                collect(item, path, index, out);
            }
        } else if (object != null) {
            collect(RealmStore.get(RealmStore.field(object.getClass(), path[index]), object), path, index + 1, out);
        }
    }

    Class<E> getModelClass() {
        return clazz;
    }

    RealmStore getStore() {
        return store;
    }
}
