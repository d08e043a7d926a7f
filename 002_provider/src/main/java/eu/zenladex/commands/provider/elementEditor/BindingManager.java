/*
 * Coordinates data binding for editing one EObject inside a transactional editing domain. Every
 * bind method registers its binding with both the DataBindingContext and an EMFValidator, which is
 * also one of the context's validation status providers. The worst status is aggregated and pushed
 * to change listeners, and page validation listeners turn it into a completion flag and messages.
 * It can reset the object and its contained tree to attribute defaults as one command, guarded by
 * the modifiable observable, and dispose releases the listeners, validator, status, context and
 * then the chained disposables.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.provider.util.CommandsEditUtils;
import eu.zenladex.commands.provider.util.EMFValidator;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.databinding.AggregateValidationStatus;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateListStrategy;
import org.eclipse.core.databinding.UpdateSetStrategy;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.wizard.WizardPage;

public class BindingManager implements IDisposableChain {

	/**
	 * Narrow view of the WizardPage message and completion methods, so other page kinds can
	 * receive the same validation feedback.
	 */
	public interface IPageValidator {

		void setPageComplete(boolean complete);

		void setErrorMessage(final String newMessage);

		void setMessage(final String newMessage, final int newType);
	}

	public static class WizardPageValidator implements IPageValidator{

		private final WizardPage page;

		public WizardPageValidator(final WizardPage page) {
			super();
			this.page = Preconditions.checkNotNull(page);
		}

		@Override
		public void setPageComplete(boolean complete) {
			page.setPageComplete(complete);
		}

		@Override
		public void setErrorMessage(final String newMessage) {
			page.setErrorMessage(newMessage);
		}

		@Override
		public void setMessage(final String newMessage, final int newType) {
			page.setMessage(newMessage, newType);
		}

	}

	/**
	 * Stricter variant: any EMF diagnostic of ERROR severity marks the page incomplete before the
	 * base ID check runs.
	 */
	public static class Pedantic extends BindingManager{

		public Pedantic(TransactionalEditingDomain ed, EObject eobj) {
			super(ed, eobj);
		}

		@Override
		protected boolean isPageComplete(final Diagnostic diagnostic) {
			if ( diagnostic.getSeverity() == Diagnostic.ERROR ){
				return false;
			}
			return super.isPageComplete(diagnostic);
		}
	}


	/**
	 * Declared before validationStatus because field initializers run in order and the aggregate
	 * is built from this context's providers.
	 */
	private final DataBindingContext bindingContext = new DataBindingContext();
	private final EMFValidator emfValidator;
	/**
	 * Copy of every registered listener, kept so dispose can detach them all from
	 * validationStatus.
	 */
	private final List<IChangeListener> changeListeners = Lists.newLinkedList();
	/**
	 * MAX_SEVERITY makes the aggregate report the single worst status among all providers,
	 * including emfValidator.
	 */
	private final AggregateValidationStatus validationStatus =
			new AggregateValidationStatus(bindingContext.getValidationStatusProviders(), AggregateValidationStatus.MAX_SEVERITY);
	/**
	 * Observable boolean telling whether the outer command may be changed; reset reads it before
	 * doing anything.
	 */
	private final IObservableValue modifiable;
	private final TransactionalEditingDomain editingDomain;
	private final EObject eObject;
	/**
	 * Receives the disposables added through addElementToDispose and friends; it is disposed last.
	 */
	private final IDisposableChain chain = new IDisposableChain.Impl();


	public BindingManager(final TransactionalEditingDomain ed, final EObject eobj) {
		super();

		// A null argument is reported with a stack and then fails at once with a
		// NullPointerException.
		if(eobj == null){
			ErrorReport.reportWithStack("Editing a null object");
			throw new NullPointerException("Editing a null object");
		}
		if(ed == null){
			ErrorReport.reportWithStack("Null editing domain");
			throw new NullPointerException("Null editing domain");
		}

		eObject = eobj;
		emfValidator = new EMFValidator(eobj);
		// The validator becomes a status provider before any binding exists, so its status is
		// always part of the aggregate.
		bindingContext.addValidationStatusProvider(emfValidator);
		editingDomain = ed;
		this.modifiable = CommandsEditUtils.observeModifiable(CommandsUtils.getOuterCommand(eobj), ed);
	}

	public DataBindingContext getBindingContext() {
		return bindingContext;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	public IObservableValue getModifiable() {
		return modifiable;
	}

	/**
	 * The listener is called once at registration with the current aggregate, so it starts out in
	 * step without waiting for a change.
	 */
	public void addValidationStatusListener(final IChangeListener changeListener) {
		changeListeners.add(changeListener);
		validationStatus.addChangeListener(changeListener);
		// Notify immediately
		changeListener.handleChange(new ChangeEvent(validationStatus));
	}

	public void removeValidationStatusListener(final IChangeListener changeListener) {
		validationStatus.removeChangeListener(changeListener);
		changeListeners.remove(changeListener);
	}

	public void addWizardPageValidationListener(final WizardPage page){
		addPageValidationListener(new WizardPageValidator(Preconditions.checkNotNull(page)));
	}

	/**
	 * On each change, completion comes from isPageComplete on the EMF diagnostic, not from the
	 * aggregate. Messages come from the aggregate: ERROR sets the error message; otherwise the
	 * error is cleared, then OK clears the message, WARNING or INFO show it with the matching
	 * type, and any other severity is only reported. Example: a WARNING aggregate saying "x"
	 * leaves no error and shows "x" as a warning.
	 */
	public void addPageValidationListener(final IPageValidator pageValidator){
		Preconditions.checkNotNull(pageValidator);
		addValidationStatusListener(new IChangeListener() {

			@Override
			public void handleChange(final ChangeEvent event) {
				Diagnostic diagnostic = emfValidator.getDiagnostic();
				pageValidator.setPageComplete(isPageComplete(diagnostic));
				IStatus status = validationStatus.getValue();
				if(status.getSeverity() == IStatus.ERROR){
					pageValidator.setErrorMessage(status.getMessage());
				}
				else{
					pageValidator.setErrorMessage(null);
					if(status.isOK()){
						pageValidator.setMessage(null, WizardPage.NONE);
					}
					else if(status.getSeverity() == IStatus.WARNING){
						pageValidator.setMessage(status.getMessage(), WizardPage.WARNING);
					}
					else if(status.getSeverity() == IStatus.INFO){
						pageValidator.setMessage(status.getMessage(), WizardPage.INFORMATION);
					}
					else{
						ErrorReport.report("Unknown severity: "+status.getSeverity()+" "+status);
					}
				}

			}
		});
	}

	public void addModelObserver(final IObservable m){
		emfValidator.addModelObserver(m);
	}

	/**
	 * Every bind overload follows the same pattern: bind in the context, then hand the binding to
	 * the validator so it is covered by validation.
	 */
	public final Binding bindValue(final IObservableValue targetObservableValue, final IObservableValue modelObservableValue){
		Binding binding = bindingContext.bindValue(targetObservableValue, modelObservableValue);
		emfValidator.addBinding(binding);
		return binding;
	}

	public final Binding bindValue(
			final IObservableValue targetObservableValue,
			final IObservableValue modelObservableValue,
			final UpdateValueStrategy targetToModel,
			final UpdateValueStrategy modelToTarget){
		Binding binding = bindingContext.bindValue(targetObservableValue, modelObservableValue, targetToModel, modelToTarget);
		emfValidator.addBinding(binding);
		return binding;
	}

	public final Binding bindList(final IObservableList targetObservableList, final IObservableList modelObservableList){
		Binding binding = bindingContext.bindList(targetObservableList, modelObservableList);
		emfValidator.addBinding(binding);
		return binding;
	}

	public final Binding bindList(
			final IObservableList targetObservableList,
			final IObservableList modelObservableList,
			final UpdateListStrategy targetToModel,
			final UpdateListStrategy modelToTarget){
		Binding binding = bindingContext.bindList(targetObservableList, modelObservableList, targetToModel, modelToTarget);
		emfValidator.addBinding(binding);
		return binding;
	}

	public final Binding bindSet(final IObservableSet targetObservableSet, final IObservableSet modelObservableSet){
		Binding binding = bindingContext.bindSet(targetObservableSet, modelObservableSet);
		emfValidator.addBinding(binding);
		return binding;
	}

	public final Binding bindSet(
			final IObservableSet targetObservableSet,
			final IObservableSet modelObservableSet,
			final UpdateSetStrategy targetToModel,
			final UpdateSetStrategy modelToTarget){
		Binding binding = bindingContext.bindSet(targetObservableSet, modelObservableSet, targetToModel, modelToTarget);
		emfValidator.addBinding(binding);
		return binding;
	}

	/**
	 * consumingIterable empties changeListeners as it goes. Listeners are detached before the
	 * status and context they listen to are disposed, and the chain goes last.
	 */
	@Override
	public void dispose() {
		// Remove listeners and dispose validation status
		for(IChangeListener changeListener : Iterables.consumingIterable(changeListeners)){
			validationStatus.removeChangeListener(changeListener);
		}
		emfValidator.dispose();
		validationStatus.dispose();
		bindingContext.dispose();
		chain.dispose();
	}

	@Override
	public <T extends IDisposable> T addElementToDispose(final T d) {
		return chain.addElementToDispose(d);
	}

	@Override
	public <T extends Iterable<? extends IDisposable>> T addElementsToDispose(final T toDispose) {
		return chain.addElementsToDispose(toDispose);
	}

	@Override
	public <T extends IDisposable> T removeElementToDispose(final T d) {
		return chain.removeElementToDispose(d);
	}

	@Override
	public <T extends Iterable<? extends IDisposable>> T removeElementsToDispose(final T toDispose) {
		return chain.removeElementsToDispose(toDispose);
	}

	@Override
	public boolean isDisposed() {
		return chain.isDisposed();
	}


	/**
	 * True when this object or any object reachable through containment references has an
	 * attribute, other than the kernel command status, with a non-null default value. It checks
	 * whether defaults exist, not whether current values differ from them.
	 */
	public boolean hasSomethingToReset(){
		return hasSomethingToReset(eObject);
	}

	private static boolean hasSomethingToReset(final EObject eObject){
		EClass eClass = eObject.eClass();
		for(EAttribute attribute : eClass.getEAllAttributes()){
			if( attribute == CommandsPackage.Literals.KERNEL_COMMAND__STATUS ){
				continue;
			}
			if( attribute.getDefaultValue() != null){
				return true;
			}
		}
		for(EReference r : eClass.getEAllReferences()){
			if(r.isContainment()){
				if(r.isMany()){
					// A many-valued reference's value is read as a collection; elements that are
					// not EObjects are skipped.
					for(Object ref :(Collection<?>) eObject.eGet(r)){
						if(ref instanceof EObject){
							if(hasSomethingToReset((EObject) ref)){
								return true;
							}
						}
					}
				}
				else{
					Object ref = eObject.eGet(r);
					if(ref instanceof EObject){
						if(hasSomethingToReset((EObject) ref)){
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Refuses and reports when the command is not modifiable. All SetCommands are run as one
	 * CompoundCommand, so a single undo restores every value, and nothing runs when no attribute
	 * has a default.
	 */
	public void reset(){
		if(!(Boolean) modifiable.getValue()){
			ErrorReport.reportWithStack("Cannot modify the command");
			return;
		}
		List<Command> cmd = reset(eObject);
		if(!cmd.isEmpty()){
			editingDomain.getCommandStack().execute(new CompoundCommand(cmd));
		}
	}

	/**
	 * Walks the same tree as hasSomethingToReset: first the object's own attributes, then each
	 * contained object depth first, collecting one SetCommand per attribute with a default value.
	 */
	private List<Command> reset(final EObject eObject){
		List<Command> ret = Lists.newLinkedList();
		EClass eClass = eObject.eClass();
		for(EAttribute attribute : eClass.getEAllAttributes()){
			if( attribute == CommandsPackage.Literals.KERNEL_COMMAND__STATUS ){
				continue;
			}
			Object defaultValue = attribute.getDefaultValue();
			if( defaultValue != null){
				ret.add(SetCommand.create(editingDomain, eObject, attribute, defaultValue));
			}
		}
		for(EReference r : eClass.getEAllReferences()){
			if(r.isContainment()){
				if(r.isMany()){
					for(Object ref :(Collection<?>) eObject.eGet(r)){
						if(ref instanceof EObject){
							ret.addAll(reset((EObject) ref));
						}
					}
				}
				else{
					Object ref = eObject.eGet(r);
					if(ref instanceof EObject){
						ret.addAll(reset((EObject) ref));
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Subclasses may tighten this, as Pedantic does.
	 */
	protected boolean isPageComplete(final Diagnostic diagnostic) {
		return CommandsEditUtils.checkValidID(diagnostic);
	}

	public void updateValidation(){
		emfValidator.update();
	}
}
