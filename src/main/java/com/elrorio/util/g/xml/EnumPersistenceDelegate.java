/*
 * Lets java.beans XML encoding write enum constants. Each constant is rebuilt as a call on its own
 * class, with its name as the only argument, and two instances match only when they are the same
 * object.
 */
package com.elrorio.util.g.xml;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EnumPersistenceDelegate extends PersistenceDelegate {

    private static final String methodName = decode("");

    // Strings are kept XOR-masked and unmasked once at class load.
    private static String decode(String encoded) {
        int[] key = {82, 123, 63, 20, 58};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
    
    // Enum constants are single instances, so identity is the whole test; for any other pair the
    // encoder builds a new expression instead of trying to mutate one into the other.
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {  
        return (oldInstance == newInstance);  
    }  
    
    protected Expression instantiate(Object object, Encoder encoder) {
        Enum e = (Enum) object;

        // The target of the expression is the enum class itself, so the method named by methodName
        // is called on the class with e.name() as its one argument.
        return new Expression(e, e.getClass(), methodName, new Object[]{e.name()});
    }  

}
