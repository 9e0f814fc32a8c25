package com.wellato.TaskFramework.Utils;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

//Common utilities used in Task
public final class TaskUtils {

	//Generate a random guid string for a task
	public static String generateUniqueID() {
		// A random type 4 UUID, 36 characters with hyphens.
		return UUID.randomUUID().toString();
	}
	
	//Optimize the dependency matrix according to the number of sub tasks
	public static DependencyMatrix optimizeDependencyMatrixSize(DependencyMatrix dependencyMatrix, int actualSize) {
		// A null matrix is passed back as null.
		if (dependencyMatrix != null) return dependencyMatrix.getSubMatrix(actualSize);
		return dependencyMatrix;
	}
	
	//Returns a list of all nodes on which the given node is dependent on
	public static List<Integer> getDependentNodeIndices(int nodeIndex, DependencyMatrix matrix) {
		// Negative indices return null, not an empty list.
		if (nodeIndex < 0) return null;
		return getDependentNodes(nodeIndex, matrix);
	}
	
	//Returns the list of nodes marked in the row of the given node
	public static List<Integer> getDependentNodes(int nodeIndex, DependencyMatrix matrix) {
		List<Integer> dependentNodes = new LinkedList<Integer>();
		// Only entries equal to exactly 1 count, e.g. row [0,1,2] gives [1].
		double[] nodeDependencies = matrix.getColumnsForRow(nodeIndex);
		for (Integer i = 0; i < nodeDependencies.length; i++) {
			if (nodeDependencies[i] == 1) dependentNodes.add(i);
		}
		return dependentNodes;
	}
	
	//Return all nodes that are dependent on me
	//Pre-requisites => Dependent nodes column wise
	public static List<Integer> getPreRequisiteNodes(int nodeIndex, DependencyMatrix matrix) {
		List<Integer> prerequisiteNodes = new LinkedList<Integer>();
		// Reads the node's column, so this lists the rows that reference the node.
		double[] nodeDependencies = matrix.getRowsForColumn(nodeIndex);
		for (Integer i = 0; i < nodeDependencies.length; i++) {
			if (nodeDependencies[i] == 1) prerequisiteNodes.add(i);
		}
		return prerequisiteNodes;
	}
	
	//Leaf nodes are those which don't have any nodes dependent on them
	//Leaf nodes have rows with all zeros
	public static List<Integer> getLeafNodes(DependencyMatrix matrix) {
		List<Integer> leafNodes = new LinkedList<Integer>();
		for (int i = 0; i < matrix.getNumberOfNodes(); i++) {
			double[] dependencies = matrix.getColumnsForRow(i);
			//Bitwise OR with all the elements to see if there are 1s (if all are 0s then isLeafNode is true)
			int isLeafNode = 0x0;	//All 0s
			// The cast truncates, so 0.5 counts as zero while 2 marks the row as non-leaf.
			for (double e : dependencies) isLeafNode |= (int)e;
			if (isLeafNode == 0x0) leafNodes.add(i);
		}
		return leafNodes;
	}
	
	//Initial nodes are those which don't have nodes dependent on them
	//Initial nodes have columns with all zeros
	public static List<Integer> getInitialNodes(DependencyMatrix matrix) {
		List<Integer> initialNodes = new LinkedList<Integer>();
		for (int i = 0; i < matrix.getNumberOfNodes(); i++) {
			double[] dependencies = matrix.getRowsForColumn(i);
			//Bitwise OR with all the elements to see if there are 1s (if all are 0s then isInitialNode is true)
			int isInitialNode = 0x0;	//All 0s
			for (double e : dependencies) isInitialNode |= (int)e;
			if (isInitialNode == 0x0) initialNodes.add(i);
		}
		return initialNodes;
	}
	
	//Checks if the two given tasks share a common ancestor
	public static boolean haveCommonAncestorTask(Task task, Task anotherTask) {
		Task rootTask1 = task;
		// Parent chains must end at a task with no parent, or these loops never stop.
		while (rootTask1.getParentTask() != null) {
			rootTask1 = rootTask1.getParentTask();
		}
		Task rootTask2 = anotherTask;
		while (rootTask2.getParentTask() != null) {
			rootTask2 = rootTask2.getParentTask();
		}
		// Tasks in one tree share a root; a task with no parent shares a root with itself.
		return rootTask1.equals(rootTask2);
	}
	
	//Checks if the given graph has any cycles in dependencies
	public static boolean isCyclic(DependencyMatrix matrix) {
		// These Long masks hold indices 0..63; Java masks long shift counts, so index 64 lands on
		// bit 0.
		Long pathBits = 0L;		//Path of visited nodes in current traversal from a node
		Long visitedBits = 0L;	//Visited nodes, passed down the traversal
		boolean isCyclic = false;
		//Loop through all the nodes in the graph
		//If (this flow comes here) there are multiple independent graphs, we will not miss them
		nodeLoop: for (int i = 0; i < matrix.getNumberOfNodes(); i++) {
			pathBits = resetAllBits(pathBits);
			if (!isBitSet(pathBits, i)) {
				isCyclic = checkForCyclesInPathOfNode(i, pathBits, visitedBits, matrix);
				if (isCyclic == true) break nodeLoop;
			}
		}
		return isCyclic;
	}
	
	//Check for cyclic dependencies starting at the given node
	public static boolean checkForCyclesInPathOfNode(int nodeIndex, Long pathBits, Long visitedBits, DependencyMatrix matrix) {
		boolean isCyclic = false;
		// Long is immutable and passed by value, so bits set here vanish on return and pathBits
		// holds only the current route.
		if (!isBitSet(pathBits, nodeIndex)) {
			pathBits = setBit(pathBits, nodeIndex);
			visitedBits = setBit(visitedBits, nodeIndex);
			//Start recursive traversal of the graph for the current path
			List<Integer> dependentNodes = getDependentNodes(nodeIndex, matrix);
			for (int i : dependentNodes) {
				isCyclic = checkForCyclesInPathOfNode(i, pathBits, visitedBits, matrix);
				if (isCyclic == true) break;	//Stop traversing and return true
			}
		}
		else {
			// Only a node already on the current route is a cycle; reaching D twice via A→B→D and
			// A→C→D is not.
			isCyclic = true;
		}
		return isCyclic;
	}
	
	//For bit utilities
	public static Long setBit(Long bits, int index) {
		return bits | (1L<<index);
	}
	
	public static boolean isBitSet(Long bits, int index) {
		return ((bits >> index) & 1) == 1;
	}
	
	public static Long resetBit(Long bits, int index) {
		return bits & (~(1L<<index));
	}
	
	/**
	 * Ignores its argument and always returns 0.
	 */
	public static Long resetAllBits(Long bits) {
		return 0L;
	}
}
