/*
 * Static helpers that drain iterators, collections or arrays. The array and collection overloads
 * wrap their source in an iterator and delegate to the iterator version, which filters, counts,
 * finds, copies or feeds elements into a Consumer. Gathered results go into new LinkedLists. Most
 * loops copy the public static sharedFlag into a local on entry and cut their loop short when it
 * is set.
 */
package com.elrorio.util.collection;

import com.elrorio.util.Copyable;
import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Condition;
import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.IdentityFunction;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CollectionUtils
{
  /**
   * Global switch read by the helpers below and by this package's circular buffers; each helper
   * reads it once on entry, so changing it mid-call does not affect a running loop.
   */
  public static boolean sharedFlag;
  
  public static <T> List<T> filterToList(Iterator<T> iterator, Predicate<? super T> predicate)
  {
    boolean bailOut = sharedFlag;
    List<T> list = new LinkedList();
    
    // The update clause adds filter.next() after each pass of the body, so the list grows by one
    // element per pass while hasNext is true; for example, [1,2,3,4] with an is-even predicate
    // yields [2,4].
    for (Iterator<T> filter = FilteredIterator.of(iterator, predicate); 
        
        filter.hasNext();
        
        list.add(filter.next()))
    {
      if (bailOut) break;
    }
    
    return list;
  }
  
  public static <T> List<T> filterToList(Collection<T> collection, Predicate<? super T> predicate)
  {
    return filterToList(collection.iterator(), predicate);
  }
  
  public static <T> List<T> filterToList(T[] array, Predicate<? super T> predicate)
  {
    return filterToList(ArrayIterator.of(array), predicate);
  }
  
  public static <T> int countMatching(Iterator<T> seed, Predicate<? super T> predicate)
  {
    boolean bailOut = sharedFlag;
    int count = 0;
    Iterator<T> filter = FilteredIterator.of(seed, predicate);
    
    // Each element that survives the filter adds one to the count; five elements with three
    // matches return 3.
    while (filter.hasNext())
    {
      filter.next();
      count++;
      if (bailOut) break;
    }
    return count;
  }
  
  public static <T> int countMatching(Collection<T> collection, Predicate<? super T> predicate) {
    return countMatching(collection.iterator(), predicate);
  }
  
  public static <T> int countMatching(T[] t, Predicate<? super T> predicate) {
    return countMatching(ArrayIterator.of(t), predicate);
  }
  
  public static <T> T firstOrDefault(Iterator<T> iter, Predicate<? super T> predicate, T defaultValue)
  {
    boolean bailOut = sharedFlag;
    iter = FilteredIterator.of(iter, predicate);
    
    // With the flag unset, this returns the first element that passes the predicate, or
    // defaultValue when none does, including for an empty source.
    if (!bailOut) return iter.hasNext() ? (T)iter.next() : defaultValue;
    
    return (T)iter;
  }
  
  public static <T> T firstOrDefault(Collection<T> collection, Predicate<? super T> predicate, T defaultValue)
  {
    return firstOrDefault(collection.iterator(), predicate, defaultValue);
  }
  
  public static <T> T firstOrDefault(T[] array, Predicate<? super T> predicate, T defaultValue)
  {
    return firstOrDefault(ArrayIterator.of(array), predicate, defaultValue);
  }
  
  /**
   * Passes null as the default, so a null result cannot be told apart from a matching element that
   * is itself null.
   */
  public static <T> T findFirstOrNull(Iterator<T> iterator, Predicate<? super T> predicate) {
    return firstOrDefault(iterator, predicate, null);
  }
  
  public static <T> T findFirstOrNull(Collection<T> collection, Predicate<? super T> predicate)
  {
    return findFirstOrNull(collection.iterator(), predicate);
  }
  
  public static <T> T findFirstOrNull(T[] array, Predicate<? super T> predicate)
  {
    return findFirstOrNull(ArrayIterator.of(array), predicate);
  }
  
  public static <T, U extends Consumer<? super T>> U fillWhile(Iterator<T> iterator, U consumer, Condition condition) {
    boolean bailOut = sharedFlag;
    
    // The condition is tested before hasNext on each pass, so once it turns false the loop stops
    // without taking another element from the iterator.
    while ((condition.evaluate()) && (iterator
      .hasNext())) {
      consumer.accept(iterator.next());
      if (bailOut)
        break;
    }
    
    return consumer;
  }
  
  public static <T, U extends Consumer<? super T>> U fillWhile(Collection<T> collection, U consumer, Condition condition)
  {
    return fillWhile(collection.iterator(), consumer, condition);
  }
  
  public static <T, U extends Consumer<? super T>> U fillWhile(T[] array, U consumer, Condition condition)
  {
    return fillWhile(ArrayIterator.of(array), consumer, condition);
  }
  
  public static <T, U extends Consumer<? super T>> U fill(Iterator<T> iterator, U consumer)
  {
    return fillWhile(iterator, consumer, Condition.ALWAYS);
  }
  
  public static <T, U extends Consumer<? super T>> U fill(Collection<T> collection, U consumer)
  {
    return fill(collection.iterator(), consumer);
  }
  
  public static <T, U extends Consumer<? super T>> U fill(T[] array, U consumer)
  {
    return fill(ArrayIterator.of(array), consumer);
  }
  
  public static <T> Collection<T> concat(T[]... arrays)
  {
    List<T> list = new LinkedList();
    // Each array gets its own sink over the same list, so elements land in argument order:
    // concat([a,b],[c]) gives [a,b,c].
    for (T[] array : arrays) fill(array, new CollectionSink<T>(list));
    return list;
  }
  
  public static <T, U extends Consumer<? super T>> U fillMatching(Iterator<T> iterator, U consumer, Predicate<? super T> predicate)
  {
    boolean bailOut = sharedFlag;
    
    while (iterator.hasNext())
    {
      T elem = iterator.next();
      
      // Rejected elements are still taken from the iterator, so the iterator is exhausted whether
      // or not anything matched.
      if (predicate.test(elem)) consumer.accept(elem);
      if (bailOut) break;
    }
    return consumer;
  }
  
  public static <T, U extends Consumer<? super T>> U fillMatching(Collection<T> collection, U consumer, Predicate<? super T> predicate)
  {
    return fillMatching(collection.iterator(), consumer, predicate);
  }
  
  public static <T, U extends Consumer<? super T>> U fillMatching(T[] array, U consumer, Predicate<? super T> predicate)
  {
    return fillMatching(ArrayIterator.of(array), consumer, predicate);
  }
  
  public static <T, U> List<U> mapToList(Iterator<T> iterator)
  {
    // Runs the elements through MappedIterator with an IdentityFunction and then filterToList with
    // a TruePredicate, copying them into a new list whose element type U comes from an unchecked
    // conversion.
    Iterator<U> mapper = MappedIterator.of(iterator, new IdentityFunction());
    return filterToList(mapper, new TruePredicate());
  }
  
  public static <T, U> List<U> mapToList(Collection<T> iterable)
  {
    return mapToList(iterable.iterator());
  }
  
  public static <T, U> List<U> mapToList(T[] array)
  {
    return mapToList(ArrayIterator.of(array));
  }
  
  public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> clazz, Function<? super T, ? extends R> mapper)
  {
    List<R> materialized = mapToList(MappedIterator.of(iterator, mapper));
    
    // The target array is sized exactly to the list and typed by clazz through Array.newInstance,
    // so List.toArray fills it in place; an element that is not a clazz instance raises
    // ArrayStoreException.
    return (R[])materialized.toArray((Object[])Array.newInstance(clazz, materialized.size()));
  }
  
  public static <T, R> R[] toArray(Collection<T> iterable, Class<R> clazz, Function<? super T, ? extends R> mapper) {
    return toArray(iterable.iterator(), clazz, mapper);
  }
  
  public static <T, R> R[] toArray(Collection<T> iterable, Class<R> clazz) {
    return toArray(iterable, clazz, new IdentityFunction<T, R>());
  }
  
  public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> clazz) {
    return toArray(iterator, clazz, new IdentityFunction<T, R>());
  }
  
  public static <T, R> R[] toArray(T[] iterable, Class<R> clazz) {
    return toArray(ArrayIterator.of(iterable), clazz);
  }
  
  public static <T, U> Collection<T> filterByPair(Iterator<T> iterator, Collection<U> filterItems, BiPredicate<? super T, ? super U> relationship)
  {
    // Keeps the elements for which the negated MatchesAnyPredicate over filterItems holds;
    // collectByPair below keeps the complement, using the predicate without negation.
    Predicate<T> singlePredicate = Predicate.not(new MatchesAnyPredicate(filterItems, relationship, null));
    return filterToList(iterator, singlePredicate);
  }
  
  public static <T, U> Collection<T> filterByPair(Collection<T> seed, Collection<U> filterItems, BiPredicate<? super T, ? super U> relationship)
  {
    return filterByPair(seed.iterator(), filterItems, relationship);
  }
  
  public static <T, U> Collection<T> collectByPair(Iterator<T> iterator, Collection<U> filterItems, BiPredicate<? super T, ? super U> relationship)
  {
    MatchesAnyPredicate<T, U> collector = new MatchesAnyPredicate(filterItems, relationship, null);
    return filterToList(iterator, collector);
  }
  
  public static <T, U> Collection<T> collectByPair(Collection<T> seed, Collection<U> filterItems, BiPredicate<? super T, ? super U> relationship)
  {
    return collectByPair(seed.iterator(), filterItems, relationship);
  }
  
  public static <T> T lastOrNull(Iterator<T> iterator) {
    boolean bailOut = sharedFlag;
    T last = null;
    
    // Walks the whole iterator to reach its end; the result is null both for an empty source and
    // when the last element is itself null.
    while (iterator.hasNext()) {
      last = iterator.next();
      if (bailOut) break;
    }
    return last;
  }
  
  public static <T> T lastOrNull(Collection<T> collection)
  {
    return lastOrNull(collection.iterator());
  }
  
  public static <T extends Copyable<T>> List<T> unwrapAll(Iterator<T> iterator)
  {
    boolean bailOut = sharedFlag;
    List<T> list = new LinkedList();
    
    while (iterator.hasNext())
    {
      if (bailOut) break;
      // Adds the result of copy() on each element, not the element itself; the flag check comes
      // before the add, so a set flag yields an empty list.
      list.add(iterator.next().copy());
    }
    return list;
  }
  
  public static <T extends Copyable<T>> List<T> unwrapAll(Collection<T> collection)
  {
    return unwrapAll(collection.iterator());
  }
  
  public static <T extends Copyable<T>> List<T> unwrapAll(T[] values)
  {
    return unwrapAll(ArrayIterator.of(values));
  }
  
  /**
   * A private constructor keeps this class static-only.
   */
  private CollectionUtils() {}
}
