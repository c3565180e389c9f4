package ice.pilots.html4.swing;

import ice.pilots.html4.ObjectBox;

/**
 * A component that its container places at its box, and moves as the page or a scroller scrolls.
 */
interface Movable {
   ObjectBox getBox();

   /**
    * x and y are where the component goes in its container.
    */
   void syncDom(int x, int y, boolean visible);
}
