package ice.pilots.html4.swing;

import javax.swing.JPanel;

/**
 * The pane's outer panel, holding the document panel and its scroll bars. It counts how deeply its
 * validations nest, so that DocPanel hides a bar only in the outermost one.
 */
class PanePanel extends JPanel {
   private DocView docView;

   PanePanel(DocView docView) {
      this.docView = docView;
   }

   protected void validateTree() {
      // The count is decremented in finally, so it stays correct when validation throws.
      docView.validateTreeNesting++;
      try {
         super.validateTree();
      } finally {
         docView.validateTreeNesting--;
      }
   }
}
