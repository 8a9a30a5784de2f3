/*
 * Consumer that receives whole collections and merges each one's elements into a single wrapped
 * collection, which getCollection exposes. The factories provide an insertion-ordered list or an
 * insertion-ordered set.
 */
package com.elrorio.util.collection;

import com.elrorio.util.functional.Consumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class NestedCollectionSink<T> extends Consumer<Collection<T>>
{
  private final Collection<T> collection;
  
  public static <T> NestedCollectionSink<T> newListSink() {
    return new NestedCollectionSink(new LinkedList());
  }
  
  public static <T> NestedCollectionSink<T> newSetSink() {
    return new NestedCollectionSink(new LinkedHashSet());
  }
  
  public NestedCollectionSink(Collection<T> collection) {
    this.collection = collection;
  }
  
  @Override
  public void accept(Collection<T> collection)
  {
    // Flattens by addAll: accepting [a,b] and then [b,c] gives [a,b,b,c] for the list sink and
    // [a,b,c] for the set sink.
    this.collection.addAll(collection);
  }
  
  public Collection<T> getCollection() {
    return this.collection;
  }
}
