/*
 * A List that holds the items of one result page together with two counts fixed at construction.
 * Every List method forwards to the wrapped list, so this class adds only matchedCount and
 * returnedCount.
 */
package com.valvotia.android.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class BaseList<E> implements List<E> {

    private final List<E> items;

    /**
     * Both counts are set once; add, remove and clear change size() but never these fields.
     */
    public final int matchedCount;

    public final int returnedCount;

    public BaseList(int matchedCount, int returnedCount) {
        this(null, matchedCount, returnedCount);
    }

    /**
     * A given list is stored as is, so changes made through either reference show up in both, and
     * an immutable list makes the mutators throw.
     */
    public BaseList(List<E> list, int matchedCount, int returnedCount) {
        if (list == null) {
            // A negative count such as the -1 from notFound is clamped to 0, because ArrayList
            // throws IllegalArgumentException on a negative capacity.
            this.items = new ArrayList<E>(returnedCount > 0 ? returnedCount : 0);
        } else {
            this.items = list;
        }
        this.matchedCount = matchedCount;
        this.returnedCount = returnedCount;
    }

    /**
     * This and every following method forward to items with no extra checks, so exceptions and
     * return values come straight from the wrapped list.
     */
    @Override
    public void add(int i, E e) {
        this.items.add(i, e);
    }

    @Override
    public boolean add(E e) {
        return this.items.add(e);
    }

    @Override
    public boolean addAll(int i, Collection<? extends E> collection) {
        return this.items.addAll(i, collection);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        return this.items.addAll(collection);
    }

    @Override
    public void clear() {
        this.items.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.items.contains(obj);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return this.items.containsAll(collection);
    }

    @Override
    public E get(int i) {
        return this.items.get(i);
    }

    @Override
    public int indexOf(Object obj) {
        return this.items.indexOf(obj);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(Object obj) {
        return this.items.lastIndexOf(obj);
    }

    @Override
    public ListIterator<E> listIterator() {
        return this.items.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int i) {
        return this.items.listIterator(i);
    }

    @Override
    public E remove(int i) {
        return this.items.remove(i);
    }

    @Override
    public boolean remove(Object obj) {
        return this.items.remove(obj);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return this.items.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return this.items.retainAll(collection);
    }

    @Override
    public E set(int i, E e) {
        return this.items.set(i, e);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return this.items.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return this.items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return this.items.toArray(array);
    }
}
