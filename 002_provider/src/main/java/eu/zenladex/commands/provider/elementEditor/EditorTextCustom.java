/*
 * Shows one EMF attribute of an element in a form row made of a text field, a clear button and an
 * action button, with nested subclasses that fill the field from directory or file dialogs. build
 * creates a three-column composite, createText makes the field and binds it both ways to the
 * attribute through the BindingManager, and addButtons adds the buttons, taking the action
 * listener from the subclass's buttonSelectionListener. Because the field is bound, each setText
 * made by a listener is converted and written back to the attribute, using a conversion chosen
 * from the attribute's Java type. Several subclasses work against a "TEMPLATE" folder inside the
 * current project's directory and store an absolute path, a bare file name or a path relative to
 * that folder.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Strings;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract because each subclass must supply the listener for the action button; the elem and
 * feature handed to the constructor are what text_binding observes.
 */
public abstract class EditorTextCustom extends Editor<EAttribute> {

	public EditorTextCustom(ResourceLocator resourceLocator, EObject elem, EAttribute feature) {
		super(resourceLocator, elem, feature);
	}

	@Override
	public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {

		// create the Composite
		Composite comp = toolkit.createComposite(parent);
		toolkit.adapt(comp);
		toolkit.paintBordersFor(comp);
		// The three columns hold, in creation order, the text field, the clear button and the
		// action button. The negative margins offset GridLayout's default 5-pixel marginWidth and
		// marginHeight, so the row sits flush with its parent.
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = -5;
		layout.marginRight = -5;
		layout.marginTop = -5;
		layout.marginBottom = -5;

		comp.setLayout(layout);

		// The field is kept in the text field before the buttons are added; its layout data lets
		// it take all extra horizontal space but not extra vertical space.
		text = createText(toolkit, comp, bindings);
		text.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		addButtons(toolkit, bindings, text, comp);

		return comp;
	}

	/**
	 * Creation order sets the column order after the text: clear first, then the action button.
	 * Both buttons go through bindControlEnabled, as the text field does.
	 */
	protected void addButtons(FormToolkit toolkit, BindingManager bindings, final Text text, Composite comp) {
		// add a cancel button
		// @formatter:off
		final Button btnCanc = toolkit.createButton(comp, null, SWT.FLAT);
		btnCanc.setImage(ImgCommands.DELETE.getImage());
		bindControlEnabled(bindings, btnCanc);
		
		// add the button (it needs a name or an image)
		if(ErrorReport.isEnabled() && getButtonImage() == null && getButtonName() == null)
			ErrorReport.report("Either the name or the image of the button must be different from null");
		
		final Button btn = toolkit.createButton(comp, getButtonName(), SWT.FLAT);
		bindControlEnabled(bindings, btn);
		
		btn.setImage(getButtonImage());
		
		// @formatter:on
		// on selection add a listener
		btnCanc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing fires a Modify event, so the binding pushes the empty string, which for
				// a String attribute is stored as null.
				text.setText("");
			}
		});
		btn.addSelectionListener(buttonSelectionListener(text));
	}

	/**
	 * The defaults give no image and the label "Edit"; each nested subclass swaps these for an
	 * icon and no label.
	 */
	protected Image getButtonImage() {
		return null;
	}

	protected String getButtonName() {
		return "Edit";
	}

	/**
	 * Called once from addButtons with the same Text that build stored; setting that Text is how a
	 * subclass updates the attribute.
	 */
	protected abstract SelectionListener buttonSelectionListener(final Text text);

	/**
	 * Assigned by build, so it is null until build has run.
	 */
	protected Text text;

	/**
	 * The field is read-only here, so the value changes only through the buttons;
	 * BrowseGlobalConcatenationDirectory overrides this to make it editable.
	 */
	protected Text createText(FormToolkit toolkit, Composite parent, BindingManager bindings) {
		Text text = toolkit.createText(parent, "");
		bindControlEnabled(bindings, text);
		text.setEditable(false);
		text_binding(bindings, text);
		return text;
	}

	/**
	 * The text is observed on SWT.Modify, so each keystroke or setText is pushed at once, and the
	 * attribute is observed through the editing domain, so writes are made as commands on that
	 * domain.
	 */
	protected Binding text_binding(BindingManager bindings, Text text) {
		return bindings.bindValue(SWTObservables.observeText(text, SWT.Modify), EMFEditObservables.observeValue(bindings.getEditingDomain(), elem, feature),
				text_binding_text2emf(), text_binding_emf2text());
	}

	/**
	 * Chooses the text-to-model strategy from the attribute's instance class; primitive and boxed
	 * int share a branch, as do primitive and boxed double. Any other type is reported and gives
	 * null, which text_binding then passes to bindValue.
	 */
	protected UpdateValueStrategy text_binding_text2emf() {
		Class<?> type = feature.getEType().getInstanceClass();
		if(type == String.class)
			return getStringTextToStringEmfValidationStrategy();
		else if(type == int.class || type == Integer.class)
			return StringToIntegerValidator.getStringToIntegerValidatingStrategy(featureName());
		else if(type == double.class || type == Double.class)
			return StringToDoubleValidator.getStringToDoubleValidatingStrategy(featureName());
		else {
			ErrorReport.report("Unexpected type: " + type);
			return null;
		}
	}

	/**
	 * Turns an empty string into null, so clearing the field unsets the attribute instead of
	 * storing ""; a non-empty string passes through unchanged.
	 */
	private static UpdateValueStrategy getStringTextToStringEmfValidationStrategy() {
		return new UpdateValueStrategy() {
			@Override
			public Object convert(Object value) {
				return Strings.emptyToNull((String) value);
			}
		};
	}

	/**
	 * Model-to-text counterpart of text_binding_text2emf, with the same type branches and the same
	 * null result for other types.
	 */
	protected UpdateValueStrategy text_binding_emf2text() {
		Class<?> type = feature.getEType().getInstanceClass();
		if(type == String.class)
			return getStringEmfToStringTextValidationStrategy();
		else if(type == int.class || type == Integer.class)
			return IntegerToStringConverter.getIntegerToStringStrategy();
		else if(type == double.class || type == Double.class)
			return DoubleToStringConverter.getDoubleToStringStrategy();
		else {
			ErrorReport.report("Unexpected type: " + type);
			return null;
		}
	}

	/**
	 * A null attribute shows as an empty field, since nullToEmpty turns null into "".
	 */
	private static UpdateValueStrategy getStringEmfToStringTextValidationStrategy() {
		return new UpdateValueStrategy() {
			@Override
			public Object convert(Object value) {
				return Strings.nullToEmpty((String) (value));
			}
		};
	}

	// @formatter:off
	public static class BrowseDirectory extends EditorTextCustom {
		public BrowseDirectory(ResourceLocator resourceLocator, EObject elem, EAttribute feature) { super(resourceLocator, elem, feature); }
		/**
		 * Looked up anew on each call, so it follows whatever project the manager holds at the
		 * time.
		 */
		protected File getBrowseDirectory(){
			File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
			return new File(projectDir, "TEMPLATE");
		}
		@Override protected Image getButtonImage() { return ImgCommands.BROWSE.getImage(); }
		@Override protected String getButtonName() { return null; }
		@Override
		protected SelectionListener buttonSelectionListener(final Text text) {
			return new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					DirectoryDialog getfile = new DirectoryDialog(text.getShell());
					getfile.setText("Open Path Directory");
					String filterPath = getBrowseDirectory().getAbsolutePath();
					getfile.setFilterPath(filterPath);
					// open returns null on cancel, which leaves the text untouched. A chosen
					// folder is stored as an absolute path, and being outside TEMPLATE only raises
					// a warning. The test looks for filterPath plus a separator anywhere in the
					// path, so choosing TEMPLATE itself, with no separator after it, also counts
					// as outside.
					String absolutePath = getfile.open();
					// warn when the folder is outside the template directory
					if(absolutePath!=null && !absolutePath.contains(filterPath + File.separator))
						MessageDialog.openWarning(text.getShell(), "Folder Warning", "You are using a folder outside the directory 'TEMPLATE' of the current project (" + getBrowseDirectory().getAbsolutePath() + ")");
					// update the text
					if(absolutePath!=null)
						text.setText(absolutePath);
				}
			};
		}
	}
	public static class BrowseTemplateDirectory extends EditorTextCustom {
		public BrowseTemplateDirectory(ResourceLocator resourceLocator, EObject elem, EAttribute feature) { super(resourceLocator, elem, feature); }
		protected File getBrowseDirectory(){
			File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
			return new File(projectDir, "TEMPLATE");
		}
		@Override protected Image getButtonImage() { return ImgCommands.BROWSE.getImage(); }
		@Override protected String getButtonName() { return null; }
		@Override
		protected SelectionListener buttonSelectionListener(final Text text) {
			return new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					DirectoryDialog getfile = new DirectoryDialog(text.getShell());
					getfile.setText("Open Working Directory");
					String filterPath = getBrowseDirectory().getAbsolutePath();
					getfile.setFilterPath(filterPath);
					String absolutePath = getfile.open();
					// ask again until the folder is inside the template directory
					while(absolutePath!=null && !absolutePath.contains(filterPath + File.separator)){
						MessageDialog.openError(text.getShell(), "Folder Error", "You need to choose (or create if not exists) a folder in the directory " + getBrowseDirectory().getAbsolutePath() + " ");
						// The filter path is set again before each retry so the dialog reopens at
						// TEMPLATE.
						getfile.setFilterPath(filterPath);
						absolutePath = getfile.open();
					}
				
					// update the text
					if(absolutePath!=null){
						// Stored relative to TEMPLATE: with filterPath /p/TEMPLATE, the pick
						// /p/TEMPLATE/out/run1 becomes out/run1. replace removes every occurrence
						// of the prefix, not only the leading one.
						String relativePath = absolutePath.replace(filterPath + File.separator, "");
						text.setText(relativePath);
					}
				}
			};
		}
	}
	/**
	 * No starting folder and no restriction; the chosen absolute path is stored as it is.
	 */
	public static class BrowseGlobalDirectory extends EditorTextCustom {
		public BrowseGlobalDirectory(ResourceLocator resourceLocator, EObject elem, EAttribute feature) { super(resourceLocator, elem, feature); }
		@Override protected Image getButtonImage() { return ImgCommands.BROWSE.getImage(); }
		@Override protected String getButtonName() { return null; }
		@Override
		protected SelectionListener buttonSelectionListener(final Text text) {
			return new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					DirectoryDialog getfile = new DirectoryDialog(text.getShell());
					getfile.setText("Open Directory");
					String absolutePath = getfile.open();
					// update the text
					if(absolutePath!=null)
						text.setText(absolutePath);
				}
			};
		}
	}
	public static class BrowseFile extends EditorTextCustom {
		public BrowseFile(ResourceLocator resourceLocator, EObject elem, EAttribute feature) { super(resourceLocator, elem, feature); }
		
		/**
		 * Hooks for subclasses: the listener shows getNotEnabledMessage and opens no dialog when
		 * isEnabled returns false, which here it never does.
		 */
		protected boolean isEnabled() { return true; }
		protected String getNotEnabledMessage(){ return "No template directory set yet"; }
		protected String[] getExtensions(){ return new String[] { "*.*" }; }
		
		protected File getBrowseDirectory(){
			File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
			return new File(projectDir, "TEMPLATE");
		}
		@Override protected Image getButtonImage() { return ImgCommands.BROWSE.getImage(); }
		@Override protected String getButtonName() { return null; }
		
		/**
		 * Keeps only the part after the last separator, so /p/TEMPLATE/sub/a.txt becomes a.txt and
		 * the folder is dropped. With no separator, lastIndexOf gives -1 and the whole name is
		 * returned.
		 */
		protected String cleanFileName(String name){
			return name.substring(name.lastIndexOf(File.separator)+1);
		}
		
		@Override
		protected SelectionListener buttonSelectionListener(final Text text) {
			return new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					
					// check if enabled
					if(!isEnabled()){
						MessageDialog.openWarning(text.getShell(), "Warning", getNotEnabledMessage());
						return;
					}
					
					// open dialog
					FileDialog getfile = new FileDialog(text.getShell(), SWT.OPEN);
					getfile.setText("Open File");
					getfile.setFilterExtensions(getExtensions());
					String filterPath = getBrowseDirectory().getAbsolutePath();
					getfile.setFilterPath(filterPath);
					// Gives the full path of the chosen file, or null on cancel.
					String absolutePath = getfile.open();
					// update the text
					if(absolutePath!=null)
						text.setText(cleanFileName(absolutePath));
					
				}
			};
		}
	}
	public static class ImportFile extends EditorTextCustom {
		public ImportFile(ResourceLocator resourceLocator, EObject elem, EAttribute feature) { super(resourceLocator, elem, feature); }
		/**
		 * Same enable gate as BrowseFile; the filter names pair by position with the filter
		 * extensions.
		 */
		protected boolean isEnabled() { return true; }
		protected String getNotEnabledMessage(){ return "The Template Directory has not been set yet"; }
		protected String[] getFilterExtensions(){ return new String[] { "*.*" }; }
		protected String[] getFilterNames(){ return new String[] { "All Files (*.*)" }; }
		protected File getImportDirectory(){
			File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
			return new File(projectDir, "TEMPLATE");
		}
		@Override protected Image getButtonImage() { return ImgCommands.IMPORT.getImage(); }
		@Override protected String getButtonName() { return null; }
		@Override
		protected SelectionListener buttonSelectionListener(final Text text) {
			return new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					
					// check if enabled
					if(!isEnabled()){
						MessageDialog.openWarning(text.getShell(), "Warning", getNotEnabledMessage());
						return;
					}
					
					// open dialog
					FileDialog importfile = new FileDialog(text.getShell(), SWT.OPEN);
					importfile.setText("Import File");
					importfile.setFilterExtensions(getFilterExtensions());
					importfile.setFilterNames(getFilterNames());
					String filterPath = getImportDirectory().getAbsolutePath();
					importfile.setFilterPath(filterPath);
					// A file below TEMPLATE (its path starts with filterPath and a separator)
					// needs no copy.
					String absolutePath = importfile.open();
					// check path
					if(absolutePath!=null && !absolutePath.startsWith(filterPath + File.separator)){
						// Declining sets absolutePath to null so nothing is stored; confirming
						// runs a save-dialog loop whose result replaces absolutePath.
						boolean confirm = MessageDialog.openConfirm(text.getShell(), "Warning", "The file is outside the template directory you set.\nThe file will be copied inside the template directory.\nConfirm this operation?");
						if(confirm){
							File oldFile = new File(absolutePath);
							String newPath;
							// ask for the copy target until it is inside the template directory
							while(true){
								// The filter keeps everything from the first dot of the file name.
								// For example "/home/a.b/data.tar.gz" gives "*.tar.gz", and a name
								// with no dot gives "*".
								int dot = oldFile.getName().indexOf('.');
								String[] ext = { "*" + (dot >= 0 ? oldFile.getName().substring(dot) : "") };
								
								FileDialog copyfile = new FileDialog(text.getShell(), SWT.SAVE);
								copyfile.setText("Copy File");
								copyfile.setFilterPath(filterPath);
								copyfile.setFilterExtensions(ext);
								copyfile.setFileName(oldFile.getName());
								// With overwrite set, the save dialog asks before an existing file
								// is replaced.
								copyfile.setOverwrite(true);
								newPath = copyfile.open();
								// The dialog reopens until the user cancels (null) or picks a path
								// below filterPath.
								if(newPath==null || newPath.startsWith(filterPath + File.separator)) break;
							}
							if(newPath != null) try {
								// Copies the picked source file to the chosen path; an IOException
								// is reported and then handled like a cancel.
								FileUtils.copyFile(oldFile, newPath);
							} catch(IOException e1) {
								ErrorReport.report(e1);
								newPath = null;
							}
							// A failed copy or a cancelled copy dialog leaves newPath null, so
							// the text is unchanged.
							absolutePath = newPath;
						} else absolutePath = null;
						
					}
					// update the text
					if(absolutePath!=null){
						// Setting the text twice fires two Modify events, so the attribute is
						// unset for a moment before the relative path is written.
						text.setText("");
						// A file already below TEMPLATE and a freshly copied one are both stored
						// relative to it, so /p/TEMPLATE/img/a.png becomes img/a.png.
						String relativePath = absolutePath.replace(filterPath + File.separator, "");
						text.setText(relativePath);
					}
					
				}
			};
		}
	}
	
	/**
	 * Holds a list of absolute directories, each followed by ';'; the field is editable here, so
	 * entries can also be typed or removed by hand.
	 */
	public static class BrowseGlobalConcatenationDirectory extends EditorTextCustom {
		public BrowseGlobalConcatenationDirectory(ResourceLocator resourceLocator, EObject elem, EAttribute feature) { super(resourceLocator, elem, feature); }
		@Override
		protected Text createText(FormToolkit toolkit, Composite parent, BindingManager bindings) {
			Text text = toolkit.createText(parent, "");
			bindControlEnabled(bindings, text);
			text.setEditable(true);
			text_binding(bindings, text);
			return text;
		}
		@Override protected Image getButtonImage() { return ImgCommands.BROWSE.getImage(); }
		@Override protected String getButtonName() { return null; }
		@Override
		protected SelectionListener buttonSelectionListener(final Text text) {
			return new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					DirectoryDialog getfile = new DirectoryDialog(text.getShell());
					getfile.setText("Open Directory");
					String absolutePath = getfile.open();
					
					// append the directory to the text
					if(absolutePath != null) {
						// Each pick appends the path and a ';', so a field holding "/a;" becomes
						// "/a;/b;" after /b is picked, and an empty field becomes "/b;".
						String previousText = Strings.nullToEmpty(text.getText());
						text.setText(previousText + absolutePath + ";");
					}
				}
			};
		}
	}
	// @formatter:on
}
