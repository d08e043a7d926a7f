package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.block.project.IProjectManager;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.gui.utils.databindings.DoubleToStringConverter;
import eu.zenladex.gui.utils.databindings.IntegerToStringConverter;
import eu.zenladex.gui.utils.databindings.StringToDoubleValidator;
import eu.zenladex.gui.utils.databindings.StringToIntegerValidator;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class is the standard editor for special text fields with a text<br>
 * window and up to three buttons on the right to: delete / import / edit<br>
 * <p>By default all three buttons are shown and the text is not editable.</p>
 * <p>This behaviour can be customised using the style passed to the constructor with:
 * <ul>
 * <li>{@link #DELETE}: the displayed text can be deleted</li>
 * <li>{@link #IMPORT}: a file can be chosen and its relative path set as text</li>
 * <li>{@link #EDITOR}: a third button allows to edit the text</li>
 * <li>{@link #LOCK_TEXT}: the resulting text will be not editable</li>
 * <li>{@link #LOCK_EDITOR}: the enabled state of the third button is bound like the other controls</li>
 * </ul>
 * Moreover you can customise the import function overriding {@link #isEnabled()},
 * {@link #getNotEnabledMessage()}, {@link #getExtensions()} and {@link #getImportDirectory()}.
 * <p>The behaviour of the third button is given by the abstract method
 * {@link #buttonSecondSelectionListener(Text)}.</p>
 */
public abstract class EditorTextComplex extends Editor<EAttribute> {

  /** To show a button that deletes the displayed text */
  public static final int DELETE = 0x2; // 0000 0000 0010 deleting text
  /** To import the path of a file inside the text window */
  public static final int IMPORT = 0x4; // 0000 0000 0100 Importing file
  /** To show third button to edit text */
  public static final int EDITOR = 0x8; // 0000 0000 1000 to show the button to edit text
  /** Binds the enabled state of the third button like the other controls: by default it is always enabled */
  public static final int LOCK_EDITOR = 0x10; // 0000 0001 0000
  /** Not editable the text: by default is editable */
  public static final int LOCK_TEXT = 0x20; // 0000 0010 0000
  /** The default style */
  public static final int DEFAULT = DELETE | IMPORT | EDITOR | LOCK_TEXT; // 0000 0010 1110
  
  /** The style applied to the editor */
  protected int style = DEFAULT;
    
  public EditorTextComplex(ResourceLocator resourceLocator,
    EObject elem, EAttribute feature) {
	super(resourceLocator, elem, feature);	
  }
  public EditorTextComplex(ResourceLocator resourceLocator,
      EObject elem, EAttribute feature, int style) {
	super(resourceLocator, elem, feature);
	this.style = style;
  }
    
  /** If not among the valid values is reset to the default */
  public void setStyle(int v) {
    // Values below DELETE (2) or above 64 are replaced by DEFAULT (0x2E); for example 0 or 1
    // becomes DEFAULT. Anything from 2 to 64 is kept as given. The constructor taking a style
    // assigns it without this check.
    if (v < DELETE || v > 64) v = DEFAULT;
    this.style = v;
  }
    
  @Override
  public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {
    
    Composite comp = toolkit.createComposite(parent);
    toolkit.adapt(comp);
    toolkit.paintBordersFor(comp);
    // One column for the text plus one per shown button; DEFAULT gives 1 + 3 = 4 columns.
    // LOCK_EDITOR and LOCK_TEXT add no column, so the count must stay in step with the buttons
    // created in addButtons.
    int numColumns = 1;
    if ((style & DELETE) == DELETE) numColumns++;
    if ((style & IMPORT) == IMPORT) numColumns++;
    if ((style & EDITOR) == EDITOR) numColumns++;
    GridLayout layout = new GridLayout(numColumns, false);
    // Negative margins pull the grid 5 pixels outward on every side of the composite.
    layout.marginLeft   = -5;
    layout.marginRight  = -5;
    layout.marginTop    = -5;
    layout.marginBottom = -5;
    comp.setLayout(layout);
    
    // The text must be created before the buttons: GridLayout fills cells in creation order, so
    // the text takes the first column.
    Text text = createText(toolkit, comp, bindings);
    // Only the text grabs extra horizontal space, so the buttons keep their preferred width.
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    addButtons(toolkit, bindings, text, comp);

    return comp;
  }
  
  /**
   * Method that can be overridden to change the buttons of the editor.
   * <p>
   * It creates the buttons and attach listeners that set the text content.<br>
   * The delete button just deletes the text.<br>
   * The import button opens a file dialog.<br>
   * The editor button uses the listener given by {@link #buttonSecondSelectionListener(Text)}.
   * </p>
   * @param toolkit the current used FormToolkit
   * @param bindings the current used BindingManager
   * @param text the text field
   * @param comp the current used Composite
   */
  protected void addButtons(FormToolkit toolkit, BindingManager bindings, Text text, Composite comp) {
    if ((style & DELETE) == DELETE) {
      Button btnCanc = toolkit.createButton(comp, null, SWT.FLAT);
      btnCanc.setImage(ImgCommands.DELETE.getImage());
      // Listener for the button
      SelectionListener listener = deleteBtnListener(text);
      btnCanc.addSelectionListener(listener);
      bindControlEnabled(bindings, btnCanc);
    }
    
    if ((style & IMPORT) == IMPORT) {
      Button btn1st = toolkit.createButton(comp, null, SWT.FLAT);
      btn1st.setImage(ImgCommands.IMPORT.getImage());
      // Listener for the button
      SelectionListener listener = buttonFirstSelectionListener(text);
      btn1st.addSelectionListener(listener);
      bindControlEnabled(bindings, btn1st);
    }

    if ((style & EDITOR) == EDITOR) {
      Button btnEd = toolkit.createButton(comp, null, SWT.FLAT);
      btnEd.setImage(ImgCommands.DEBUG.getImage());
      // Listener for the button
      SelectionListener listener = buttonSecondSelectionListener(text);
      btnEd.addSelectionListener(listener);      
      // Without LOCK_EDITOR this button is never bound and stays enabled even when the text and
      // the other buttons are disabled.
      if ((style & LOCK_EDITOR) == LOCK_EDITOR) {
        bindControlEnabled(bindings, btnEd);
      }
    }
  }
  
  /** 
   * Indicates when this editor is ready to import a file - enable to choose a file 
   * @return tells whether the import can be done or not */
  protected boolean isEnabled () {return true;}
  
  /** Gives the warning message if not enabled for import operation */
  protected String getNotEnabledMessage() {return "The Template Directory has not been set yet";}
  
  /** Defines the filter used in the dialog box to import a specific file */
  protected String[] getExtensions () {return new String[]{"*.*"};}
  /**
   * Returns the File Directory to get file for the importation. By default is the TEMPLATE subdirectory.
   * But can be changed overriding this method for that editor.
   * @return the import directory
   */
  protected File getImportDirectory() {
    File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
    return new File (projectDir, "TEMPLATE");
  }
  
  /**
   * Listener for the delete button.
   * @param text The text object and the receiver of text
   * @return the SelectionListener implementing the action
   */
  protected SelectionListener deleteBtnListener(final Text text) {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Because the text is observed on SWT.Modify, clearing it also pushes the empty value into
        // the model.
        text.setText("");
      }
    };
  }
  
  /**
   * Gives the listener associated with the import button.<br>
   * By default the button does the following:<br> 
   * <ul>
   * <li>A file is selected from the File Directory</li>
   * <li>If not inside the File Directory you are asked to confirm an Import-Copy operation</li>
   * <li>If you confirm, the file is copied inside the File Directory</li>
   * <li>the text is set into the text object with the path relative to the File Directory</li>
   * </ul>
   * @param text The text object and the receiver of text
   * @return the SelectionListener implementing the action
   */
  protected SelectionListener buttonFirstSelectionListener(final Text text) {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Not enabled - does nothing
        if (!isEnabled()) {
          MessageDialog.openWarning(text.getShell(), "Warning", getNotEnabledMessage());
          return;
        }
        // The dialog opens in the import directory, but the user may still pick a file anywhere.
        FileDialog importfile = new FileDialog(text.getShell(), SWT.OPEN);
        importfile.setText("Import File");
        importfile.setFilterExtensions(getExtensions());
        String filterPath = getImportDirectory().getAbsolutePath();
        importfile.setFilterPath(filterPath);
        String result = importfile.open();
        if (result == null) return;
        // "Inside" is a prefix test on the absolute path: a chosen path below the import directory
        // counts as inside and is not copied.
        if (!result.startsWith(filterPath + File.separator)) {
          // Warning!!!
          boolean confirm = MessageDialog.openConfirm(text.getShell(), "Warning",
              "The file is outside the template directory you set.\n"
              + "The file will be copied inside the template directory.\n"
              + "Confirm this operation?");
          if (confirm) {
            File oldFile = new File (result);
            // ask for a destination until it lies inside the import directory or the dialog is cancelled
            while (true) {
              String fileName = oldFile.getName();
              int dot = fileName.lastIndexOf('.');
              // Example: "logo.png" gives the filter "*.png"; a name without a dot gives "*".
              String[] ext = new String[] {dot >= 0 ? "*" + fileName.substring(dot) : "*"};
              FileDialog copyfile = new FileDialog(text.getShell(), SWT.SAVE);
              copyfile.setText("Copy File");
              copyfile.setFilterPath(filterPath);
              copyfile.setFilterExtensions(ext);
              copyfile.setFileName(oldFile.getName());
              // The save dialog asks for confirmation before replacing an existing file.
              copyfile.setOverwrite(true);
              result = copyfile.open();
              if (result == null || result.startsWith(filterPath + File.separator)) break;
            }
            // A cancelled destination dialog leaves result null, so nothing is copied and the text
            // is left unchanged; so does a failed copy.
            if (result != null) {
              try {
                FileUtils.copyFile(oldFile, result);
              } catch (IOException e1) {
                ErrorReport.report(e1);
                result = null;
              }
            }
          } else 
            result = null;
        }
        if (result != null) {
          text.setText("");
          // Makes the path relative to the import directory. Example: with filterPath
          // "/p/TEMPLATE", "/p/TEMPLATE/img/a.png" becomes "img/a.png". Every occurrence of the
          // prefix is removed.
          result = result.replace(filterPath+File.separator, "");
          text.setText(result);
        }
      }
    };
  }
  
  /**
   * Gives the listener associated with the editor button. Usually the listener references the
   * passed text and then sets the proper text when ready.<br>
   * @param text The text object and the receiver of text
   * @return the SelectionListener implementing the action
   */
  protected abstract SelectionListener buttonSecondSelectionListener(final Text text);
  
  /**
   * Creating the Text Editor - it is separated by the buttons since the text field is message listener aware.
   * The text widget is bound to the model through {@link #text_binding(BindingManager, Text)}.
   * @param toolkit the current used FormToolkit
   * @param parent the parent Composite
   * @param bindings the current used BindingManager
   * @return the created text widget
   */
  protected Text createText (FormToolkit toolkit, Composite parent, BindingManager bindings) {
    Text text = toolkit.createText(parent, "");
    bindControlEnabled(bindings, text);    
    // Enablement is bound and editability comes from the style. With LOCK_TEXT the user cannot
    // type, and the value only changes through the buttons.
    text.setEditable((style & LOCK_TEXT) != LOCK_TEXT);
    text_binding(bindings, text);
    return text;
  }
  /**
   * Method that controls the action associated with text value update in the model.<br>
   * By default is the directly bound to the text field by using an UpdatingStrategy<br>
   * but it can be incremented at need.
   * @param bindings The current BindingManager
   * @param text The corresponding text binded to the emf model
   * @return The Binding of the text Field in the model
   */
  protected Binding text_binding (BindingManager bindings, Text text) {
    // Observing SWT.Modify sends every keystroke and every setText to the model, subject to the
    // validating strategy.
    return bindings.bindValue(SWTObservables.observeText(text, SWT.Modify),
      EMFEditObservables.observeValue(bindings.getEditingDomain(), this.elem, feature),
      text_binding_text2emf(), 
      text_binding_emf2text());
  }
  
  /**
   * Gives the Strategy to apply to Text Field to model values. 
   */
  protected UpdateValueStrategy text_binding_text2emf() {
    // Both the primitive and the boxed class are checked, because the attribute's instance class
    // may be either.
    Class<?> type = feature.getEType().getInstanceClass();
    // For strings no conversion is needed; null leaves the strategy choice to the binding manager.
    if (type == String.class) return null; // default
    if (type == int.class || type == Integer.class) {
      return StringToIntegerValidator.getStringToIntegerValidatingStrategy (featureName());
    }
      
    if (type == double.class || type == Double.class) {
      return StringToDoubleValidator.getStringToDoubleValidatingStrategy(featureName());
    }
    // Other attribute types are reported and then bound with a null strategy, the same as String.
    ErrorReport.report("Unexpected type: "+type);
    return null;
  }
  /**
   * Gives the Strategy to apply to Model Field to text values 
   */
  protected UpdateValueStrategy text_binding_emf2text() {
     // This must cover the same types as text_binding_text2emf, so that each direction has a
     // matching converter.
     Class<?> type = feature.getEType().getInstanceClass();
     if (type == String.class) return null; // default
     if (type == int.class || type == Integer.class) {
       return IntegerToStringConverter.getIntegerToStringStrategy();
     }
       
     if (type == double.class || type == Double.class) {
       return DoubleToStringConverter.getDoubleToStringStrategy();
     }
     ErrorReport.report("Unexpected type: "+type);
     return null;
  }
}
