/*
 * Checks a name request against a cursor of named entries. It rewinds the cursor and scans for an
 * inactive entry whose name equals the request's name and which has another entry after it. When
 * it finds one, it checks that the following entry is inactive, copies that entry's name into the
 * request, and releases both entries. If no such pair turns up, the request is rejected when it
 * reports that it already exists. Every failure is a ValidationException whose message is
 * formatted around the request's name.
 */
package com.elrorio.util.check;

import com.elrorio.util.ListCursor;

public class NameLookupValidator
  implements Validator
{
  
  /**
   * Three format strings, each taking the request's name as its only argument: index 0 is used by
   * rejectIfExists, 1 by rejectIfActive and 2 by assignName.
   */
  private static final String[] messages = decode(new String[] { "", "", "" }, new int[] { 123, 68, 122, 29, 6 });
  
  
  public NameLookupValidator() {}
  

  // Finds an inactive entry carrying the request's name and takes the entry right after it as the value.
  @Override
  public void validate(Request request, ListCursor<NamedEntry> entries)
    throws ValidationException
  {
    boolean bailOut = NameRequest.bailOut;
    NameRequest nameRequest = (NameRequest)request;
    String name = nameRequest.getName();
    
    // Calls reset before scanning so the walk covers the entries from the start rather than from
    // wherever a previous use left the cursor.
    entries.reset();
    
    while (entries.hasNext() == true)
    {
      NamedEntry entry = (NamedEntry)entries.next();
      
      if (bailOut) {
        return;
      }
      
      // All three tests must pass for an entry to qualify; the hasNext test guarantees that the
      // following next() call has an element to return.
      if ((entry.isActive()) || (!name.equals(entry.getName())) || (!entries.hasNext())) {
        continue;
      }
      
      NamedEntry match = (NamedEntry)entries.next();
      
      // The active check runs before the name is assigned, so a rejected request keeps its name
      // and neither entry is released.
      rejectIfActive(nameRequest, match);
      assignName(nameRequest, match.getName());
      
      entry.release();
      match.release();
      
      return;
    }
    
    rejectIfExists(nameRequest);
  }
  
  private void rejectIfActive(NameRequest nameRequest, NamedEntry duplicate)
    throws ValidationException
  {
    if (duplicate.isActive())
      throw new ValidationException(String.format(messages[1], new Object[] {
        nameRequest.getName() }));
  }
  
  private void assignName(NameRequest nameRequest, String name)
    throws ValidationException
  {
    try
    {
      nameRequest.setName(name);
    }
    catch (Exception e)
    {
      // Any exception from setName becomes a ValidationException; getName is read after the failed
      // set, so the message shows whatever name the request holds at that point.
      throw new ValidationException(
        String.format(messages[2], new Object[] {
          nameRequest.getName() }));
    }
  }
  
  private void rejectIfExists(NameRequest nameRequest) throws ValidationException
  {
    if (nameRequest.exists()) {
      throw new ValidationException(String.format(messages[0], new Object[] {
        nameRequest.getName() }));
    }
  }
  
  /**
   * XORs each char with the key value at position % key.length, so position 6 with a five-value
   * key uses key[1], then interns each result.
   */
  private static String[] decode(String[] values, int[] key)
  {
    String[] decoded = new String[values.length];
    for (int index = 0; index < values.length; index++) {
      char[] chars = values[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        chars[position] = (char) (chars[position] ^ key[position % key.length]);
      }
      decoded[index] = new String(chars).intern();
    }
    return decoded;
  }
}
