// Stand-in for the engine's hash table: hands on to the JDK's HashMap.
package ice.util.alg;

import java.util.HashMap;

public class HashArray {
   private final HashMap<Object, Object> map = new HashMap<>();

   public Object get(Object key) {
      return map.get(key);
   }

   public Object put(Object key, Object value) {
      return map.put(key, value);
   }
}
