/*
 * Wraps a JAMA Matrix of doubles as an adjacency matrix of 0 and 1 entries. Entries are set by
 * node pair and read back as a whole row or column. getSubMatrix copies the top-left block, which
 * cuts a fixed-size matrix down to the nodes in use.
 */
package com.wellato.TaskFramework.jama;

import Jama.Matrix;

/**
 * The dependencies among the sub-tasks of a task, in a square 0/1 JAMA matrix: M[i][j] = 1 means
 * that task j depends on task i, so row i lists the tasks that wait for i and column j the tasks
 * that j waits for.
 */
public class DependencyMatrix {

	private final Matrix matrix;

	/**
	 * A new JAMA matrix is all zeros, so no node depends on another at first.
	 */
	public DependencyMatrix(int numberOfNodes) {
		this(new Matrix(numberOfNodes, numberOfNodes));
	}

	private DependencyMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public void setDependency(int prerequisiteNode, int dependentNode, boolean isDependent) {
		matrix.set(prerequisiteNode, dependentNode, isDependent ? 1 : 0);
	}

	//The first size nodes and the dependencies among them
	public DependencyMatrix getSubMatrix(int size) {
		return new DependencyMatrix(matrix.getMatrix(0, size - 1, 0, size - 1));
	}

	public double[] getColumnsForRow(int row) {
		// The 1×n row packed into n values; entry j is 1 when node j depends on row.
		return matrix.getMatrix(row, row, 0, getNumberOfNodes() - 1).getRowPackedCopy();
	}

	public double[] getRowsForColumn(int column) {
		// The n×1 column packed into n values; entry i is 1 when column depends on node i.
		return matrix.getMatrix(0, getNumberOfNodes() - 1, column, column).getColumnPackedCopy();
	}

	public int getNumberOfNodes() {
		return matrix.getRowDimension();
	}
}
