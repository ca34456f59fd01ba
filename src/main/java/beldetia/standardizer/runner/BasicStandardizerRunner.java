package beldetia.standardizer.runner;

import beldetia.license.LicenseThread;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.actions.StereoCleanAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

@PublicAPI
public class BasicStandardizerRunner implements StandardizerActionRunner {

	protected Molecule molecule;
	

	/**
	 * The configuration used.
	 */
	private StandardizerConfiguration configuration;
	/**
	 * This flag controls the execution. If it is true no further element of the running sequence will
	 * be executed.
     *<br>
     * Yes, the {@code isRunning()} logic depends on {@code canceled} and {@code index} simultaneously.
	 */
	private volatile boolean canceled = true;
	/**
	 * The index of the currently executing standardizer action in the cachedActions.
	 */
	private int index = 0;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * The actions that modified the molecule during the standardization.
	 */
	private List<StandardizerAction> appliedActions = new ArrayList<StandardizerAction>();

	/**
	 * The background thread for the standardization.
	 */
	protected Thread backgroundThread = null;
	/**
	 * The groups of actions executed
	 */
	private String[] groupNames;
	/**
	 * The changes collected during the last standardization.
	 */

	private List<Changes> changeList;
    /**
     * A flag to indicate if errors in the configuration should stop the standardization.
     */

	private boolean ignoreConfigurationErrors = false;

	
	/**
	 * The inner Runnable reads and writes this runner's fields, so each clone must build its own.
	 */
	private Runnable strategy = initializeStrategy();
	/**
	 * Rebuilt from configuration and groupNames whenever either changes, and again at the start of
	 * each run.
	 */
	private List<StandardizerAction> cachedActions;


	public BasicStandardizerRunner(StandardizerConfigurationReader reader) {
		this.setConfigurationReader(reader);
	}

	public BasicStandardizerRunner(StandardizerConfiguration configuration) {
		this.setConfiguration(configuration);
	}

	private Runnable initializeStrategy() {
		return new Runnable() {
			public void run() {
				this.standardize(getMolecule());
			}

			private void standardize(final Molecule mol) {
				// Re-read here so that changes made to the configuration since the last setter
				// call take effect.
				cachedActions = configuration.getActions(groupNames);
				appliedActions.clear();
				List<MolAtom> changedAtoms = new ArrayList<MolAtom>();
				// The index is reset before the loop because isRunning needs it below the action
				// count. The caller has already reset canceled, so a cancel made after the start holds.
                setIndex(0);
				changeList = new ArrayList<Changes>();
                // cancel() takes effect only between actions; the action that is already running
                // finishes.
                while(isRunning()) {
                	StandardizerAction action = cachedActions.get(getIndex());
                    if (action.isActive()) {
                        // Invalid or badly parameterised actions throw unless
                        // ignoreConfigurationErrors is set, in which case they are skipped.
                        if (action instanceof InvalidStandardizerAction) 
                        {
                            if (!ignoreConfigurationErrors) 
                                throw new IllegalArgumentException(((InvalidStandardizerAction)action).getErrorMessage());
                        }
                        else if (!action.isValid()) {
                            if (!ignoreConfigurationErrors) 
                                throw new IllegalArgumentException("The action " + (action.getID() == null ? "at index " + (getIndex() + 1): action.getID()) + " has invalid parameters!");
                        } else {
                            // The graph invariant taken before the action lets a structural change
                            // count as applied even when Changes does not report it.
                            long invariant = mol.getGrinvCC();
	                		Changes changes = action.standardize(mol);
	                		// A StereoCleanAction is never recorded as applied and its Changes are
	                		// not collected; a null result counts as applied only if the invariant
	                		// moved.
	                		if (action instanceof StereoCleanAction || changes == null) {
	                			if (!(action instanceof StereoCleanAction) && invariant != mol.getGrinvCC()) {
		                			appliedActions.add(action);
	                			}
	                		}
	                		else {
		                		if (changes.isModified() || invariant != mol.getGrinvCC()) {
		                			appliedActions.add(action);
		                		}
		                		changedAtoms.addAll(changes.getCleanRelevantAtoms());
		                		changeList.add(changes);
	                		}
                        }
                    }
                    setIndex(getIndex() + 1);
                }
                // Fired only when the loop ends; an exception thrown above skips it.
                getChangeSupport().firePropertyChange("running", true, false);
            }
        };
    }		

	public void setConfigurationReader(StandardizerConfigurationReader reader) {
		this.setConfiguration(reader.getConfiguration());
	}

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
	 * @throws IllegalArgumentException
	 */
	public void standardize() throws IllegalArgumentException {
		// Waits for the previous run to finish; if that wait is interrupted, no new run starts and
		// the interrupt is kept.
		if (backgroundThread != null)
			try {
				backgroundThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		setCanceled(false);
		// The run happens on a new thread, so exceptions from the strategy do not reach this
		// caller.
		backgroundThread = new LicenseThread(getStrategy());	
		backgroundThread.start();
	}

	public void cancel() {
		this.setCanceled(true);
	}

	public int getCurrent() {
		return getIndex();
	}

	public String getCurrentActionName() {
		// Null once a run has gone through every action.
		if (this.getIndex() >= cachedActions.size()) {
			return null;
		}
		return cachedActions.get(this.getIndex()).getDescriptor().getName();
	}

	public int getProgessLength() {
		return cachedActions.size();
	}

	public boolean isRunning() {
		return !isCanceled() && this.getIndex() < cachedActions.size();
	}

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.getChangeSupport().addPropertyChangeListener(propertyChangeListener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
		this.getChangeSupport().addPropertyChangeListener(propertyName, propertyChangeListener);
	}
	
	/**
	 * @throws IllegalArgumentException
	 */
	public List<Changes> standardizeAndWait() throws IllegalArgumentException {
		// Runs on the caller's thread, so configuration errors are thrown to the caller.
		setCanceled(false);
		getStrategy().run();
		return changeList;
	}

	/**
	 * This method returns the strategy suitable for the given configuration and runner.
	 * 
	 * @return a runnable element standardizing the given molecule according to the given configuration
	 */
	protected Runnable getStrategy() {
		return strategy;
	}

	
	protected void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	protected boolean isCanceled() {
		return canceled;
	}

	protected void setIndex(int index) {
		this.index = index;
	}

	protected int getIndex() {
		return index;
	}

	public void setConfiguration(StandardizerConfiguration configuration) {
		this.configuration = configuration;
		// When called from a constructor, groupNames is still null at this point.
		this.cachedActions = configuration.getActions(groupNames);
	}

	public Molecule getMolecule() {
		return molecule;
	}

	protected void setChangeSupport(PropertyChangeSupport changeSupport) {
		this.changeSupport = changeSupport;
	}

	protected PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}

	public StandardizerConfiguration getConfiguration() {
		return configuration;
	}

	public List<StandardizerAction> getAppliedActions() {
		// A copy, so callers cannot change the runner's list.
		return new ArrayList<StandardizerAction>(this.appliedActions);
	}

	public void setTargetGroup(String groupName) {
		this.groupNames = new String[] {groupName};
		cachedActions = configuration.getActions(groupNames);
	}

	public void setTargetGroups(String... groupNames) {
		this.groupNames = groupNames;
		cachedActions = configuration.getActions(groupNames);
	}

	public String[] getTargetGroups() {
		return this.groupNames;
	}

    /**
     * Creates a deep clone of the molecule runner. All configuration related stuff is
     * cloned and can be modified.
     * 
     * @return a deep clone
     * 
     * @throws java.lang.CloneNotSupportedException
     * 
     */
	public BasicStandardizerRunner clone() throws CloneNotSupportedException {
		BasicStandardizerRunner runner = (BasicStandardizerRunner) super.clone();
        runner.strategy = runner.initializeStrategy(); // need to reinitialize the strategy object, otherwise references will point to the original runner's members.
		// Must come before setTargetGroups, which filters the configuration that is set here.
		runner.setConfiguration(configuration.cloneConfiguration());
		// A new support object, so listeners of the original runner get no events from the clone.
		runner.changeSupport = new PropertyChangeSupport(runner);
		runner.appliedActions = new ArrayList<StandardizerAction>();
		// The clone shares the same groupNames array with this runner.
		runner.setTargetGroups(this.groupNames);
		runner.setIgnoreConfigurationErrors(this.ignoreConfigurationErrors);
		return runner;
	}

	public void setLicenseEnvironment(String envName) {
		// Applies only to the actions of the current configuration; a configuration set later does
		// not get it.
		if (configuration != null)
			for (StandardizerAction action: configuration.getActions())
				action.setLicenseEnvironment(envName);
	}

	public List<Changes> getChanges() {
		// Null until the first run; each run replaces it with a new list.
		return changeList;
	}

	public void setIgnoreConfigurationErrors(boolean ignore) {
		this.ignoreConfigurationErrors = ignore;
	}
}
