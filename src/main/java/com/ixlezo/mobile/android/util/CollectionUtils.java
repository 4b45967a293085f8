/*
 * Null-tolerant helpers for maps and collections, plus list copies built by mapping, filtering,
 * dropping or taking. First and last map lookups share private entry finders that turn a null or
 * empty map into a null entry, and the public getters turn that into a null result. The Function
 * and Predicate overloads wrap their argument in a Transformer or Filter and delegate, so each
 * operation has one loop. Every list operation returns a new ArrayList and leaves its input
 * untouched.
 */
package com.ixlezo.mobile.android.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Utility class to help simplify collection operations.
 *
 */
public class CollectionUtils {
    
    public interface Transformer<T1,T2> {
        public T2 transform(T1 val);
    }
    
    public interface Filter<T> {
        public boolean filter(T val);
    }
    
    /**
     * Maps one element to its replacement for transform(), like Transformer.
     */
    public interface Function<A,B> {
        public B apply(A val);
    }
    
    /**
     * Return true to keep the element in filter()'s result, like Filter.
     */
    public interface Predicate<T> {
        public boolean apply(T val);
    }
    
    private CollectionUtils() {
        super();
    }
    
    /**
     * First means first in the map's iteration order; a null map (NullPointerException) or empty
     * map (NoSuchElementException) gives null.
     */
    private static<K,V> Entry<K,V> getFirstEntry(Map<K,V> map) {
        
        Entry<K,V> entry = null;
        
        try {
            entry = map.entrySet().iterator().next();
        } catch (NullPointerException e) {
        } catch (NoSuchElementException e) {
        }
        
        return entry;
    }

    /**
     * A null result can mean a null or empty map, or a first key that is itself null.
     */
    public static<K,V> K getFirstKey(Map<K,V> map){
        
        K key = null;
        
        try {
            Entry<K,V> entry = getFirstEntry(map);
            key = entry.getKey();
        } catch (NullPointerException e) {
            key = null;
        }
        
        return key;
    }
    
    public static<K,V> V getFirstValue(Map<K,V> map) {
        
        V val = null;
        
        try {
            Entry<K,V> entry = getFirstEntry(map);
            val =  entry.getValue();
        } catch (NullPointerException e) {
            val = null;
        }
        
        return val;
    }
    
    /**
     * Walks every entry to reach the final one, so cost grows with map size; order is the map's
     * own iteration order.
     */
    private static<K,V> Entry<K,V> getLastEntry(Map<K,V> map) {
        
        Entry<K,V> entry = null;
        
        try {
            
            Set<Entry<K, V>> entries = map.entrySet();
            
            for (Entry<K, V> e : entries) {
                entry = e;
            }
            
        } catch (NullPointerException e) {
            entry = null;
        } catch (NoSuchElementException e) {
            entry = null;
        }
        
        return entry;
    }
    
    public static<K,V> K getLastKey(Map<K,V> map) {
        
        K key = null;
        
        try {
            // A null entry makes getKey throw, which is caught and leaves key null.
            Entry<K,V> entry = getLastEntry(map);
            key = entry.getKey();
        } catch (NullPointerException e) {
            
        }
        
        return key;
    }
    
    public static<K,V> V getLastValue(Map<K,V> map) {
        V val = null;
        
        try {
            Entry<K,V> entry = getLastEntry(map);
            val = entry.getValue();
        } catch (NullPointerException e) {
            
        }
        
        return val;
    }
    
    /**
     * Treats null like an empty collection.
     */
    public static boolean isEmpty(Collection coll) {
        return coll == null || coll.isEmpty();
    }
    
    @SuppressWarnings("rawtypes")
    public static int size(Collection coll) {
        return coll == null ? 0 : coll.size();
    }
    
    /**
     * Both list and transformer must be non-null; results keep input order, one per element.
     */
    public static<T1,T2> List<T2> transform(List<T1> list, Transformer<T1,T2> transformer) {
        
        List<T2> newList = new ArrayList<T2>();
        
        for (T1 obj : list) {
            newList.add(transformer.transform(obj));
        }
        
        return newList;
    }
    
    public static<T1,T2> List<T2> transform(List<T1> list, final Function<T1,T2> function) {
        return transform(list, new Transformer<T1,T2>() {
            @Override
            public T2 transform(T1 val) {
                return function.apply(val);
            }
        });
    }
    
    public static<T> List<T> filter(List<T> list, final Predicate<T> predicate) {
        return filter(list, new Filter<T>() {
            @Override
            public boolean filter(T val) {
                return predicate.apply(val);
            }
        });
    }
    
    public static<T> List<T> filter(List<T> list, Filter<T> filter) {
        
        List<T> newList = new ArrayList<T>();
        
        for (T obj : list) {
            if (filter.filter(obj)) {
                newList.add(obj);
            }
        }
        
        return newList;
    }
    
    /**
     * Keeps elements from index onward: index 2 on [a,b,c,d] gives [c,d]; a negative index keeps
     * all, and index at or past the size gives an empty list.
     */
    public static<T> List<T> drop(List<T> list, int index) {
        
        List<T> ret = null;
        
        if (index >= list.size()) {
            ret = new ArrayList<T>();
        }
        else {
            ret = new ArrayList<T>();
            
            for (int i=Math.max(index, 0); i<list.size(); i++) {
                ret.add(list.get(i));
            }
        }
        
        return ret;
    }
    
    /**
     * Keeps the first index elements: 2 on [a,b,c] gives [a,b]; index at or past the size copies
     * the whole list, and zero or negative gives an empty list.
     */
    public static<T> List<T> take(List<T> list, int index) {
        List<T> ret = null;
        
        if (index >= list.size()) {
            ret = new ArrayList<T>(list);
        }
        else {
            ret = new ArrayList<T>();
            
            for (int i=0; i<index; i++) {
                ret.add(list.get(i));
            }
        }
        
        return ret;
    }
    
    /**
     * cls fixes the runtime element type, so asArray(strings, String.class) returns a real
     * String[] sized to the collection.
     */
    @SuppressWarnings("unchecked")
    public static<T> T[] asArray(Collection<T> coll, Class cls) {
        return coll.toArray((T[])Array.newInstance(cls, coll.size()));
    }
}
