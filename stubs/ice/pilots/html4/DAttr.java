// Stand-in for the engine's attribute node: a name and its value, null once removed.
package ice.pilots.html4;

public class DAttr {
   final String name;
   final String value;

   DAttr(String name, String value) {
      this.name = name;
      this.value = value;
   }
}
