/*
 * Checks a named item against a cursor of entries. After rewinding, it scans for the first
 * inactive entry with the item's name, activates the item and releases that entry. When no entry
 * matches, a persistent item is rejected with a ValidationException built from its name, while a
 * non-persistent item passes without error.
 */
package com.elrorio.util.check;

import com.elrorio.util.ListCursor;

public class NameMatchValidator
  implements Validator
{
  
  /**
   * Single format string taking the item's name, used only by rejectIfPersistent.
   */
  private static final String message = decode(new String[] { "" }, new int[] { 9, 11, 70, 108, 104 })[0];
  
  
  public NameMatchValidator() {}
  
  // Marks the item as active when an inactive entry carries its name.
  @Override
  public void validate(Request request, ListCursor<NamedEntry> entries)
    throws ValidationException
  {
    boolean bailOut = NameRequest.bailOut;
    NamedItem item = (NamedItem)request;
    String name = item.getName();
    
    entries.reset();
    
    while (entries.hasNext() == true)
    {
      NamedEntry entry = (NamedEntry)entries.next();
      
      if (bailOut) {
        return;
      }
      
      // Only the first qualifying entry is consumed; later entries with the same name are left
      // untouched.
      if ((!entry.isActive()) && (name.equals(entry.getName()))) {
        item.activate();
        entry.release();
        
        return;
      }
    }
    
    rejectIfPersistent(item);
  }
  
  private void rejectIfPersistent(NamedItem item) throws ValidationException
  {
    if (item.isPersistent())
      throw new ValidationException(String.format(message, new Object[] { item.getName() }));
  }
  
  /**
   * Same cyclic XOR as the validators use, with the key index wrapping by position modulo key
   * length.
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
