package eu.zenladex.commands.provider;

import java.util.List;

/**
 * Markup Interface used to plot the various types of plottable entities.
 *
 */
public interface IPlottableDataProvider {
	
	/**
	 * Interface to define providers of pareto entities.
	 * These actually contain a list of strings representing the names of the objectives
	 */
	public interface IParetoDataProvider extends IPlottableDataProvider {
		/**
		 * Names of the objectives for the pareto entity.
		 */
		public List<String> getParetoObjectives(Object object);
	}
	
	
	/**
	 * Interface to define providers of summary entities.
	 * These actually contain a couple of lists of strings representing the names of the variables and their corresponding values
	 */
	public interface ISummaryAllocationDataProvider extends IPlottableDataProvider {
		/**
		 * Variable names, paired by index with getSummaryValues.
		 */
		public List<String> getSummaryVariables(Object object);
		/**
		 * Values as strings, in the same order as getSummaryVariables.
		 */
		public List<String> getSummaryValues(Object object);
	}
	
	
	/**
	 * Interface to define providers of summary entities.
	 * These actually contain a list of list of strings representing the final values of the objectives, 
	 * as well as the initial values, the values and the best value for each evaluation ...
	 */
	public interface ISummaryOptimizationDataProvider extends IPlottableDataProvider {
		/**
		 * One inner list of strings per tuple of objective values.
		 */
		public List< List < String > > getSummaryTuples(Object object);
	}
	

	/**
	 * Interface to define providers of Evaluation entities.
	 * These actually contain a couple of a list of objective names assigned to a list of tupples
	 */
	public interface IEvaluationsDataProvider extends IPlottableDataProvider {
	}

}
