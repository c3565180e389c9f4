// Stand-in for the engine's layout of an embedded object: its component fills the whole container.
package ice.storm;

import ice.pilots.html4.EmbeddedObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Every child gets the container's full bounds, and the minimum size equals the object's preferred
 * size.
 */
public class ViewportLayoutManager implements LayoutManager {
   private final EmbeddedObject object;

   public ViewportLayoutManager(EmbeddedObject object) {
      this.object = object;
   }

   public void layoutContainer(Container parent) {
      for (Component c : parent.getComponents()) {
         c.setBounds(0, 0, parent.getWidth(), parent.getHeight());
      }
   }

   public Dimension preferredLayoutSize(Container parent) {
      return new Dimension(object.getPrefWidth(), object.getPrefHeight());
   }

   public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
   }

   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }
}
