/*
 * Builds a tree of tasks whose sub-tasks are ordered by a dependency graph kept in a
 * DependencyMatrix, and runs the tree on the calling thread. Sub-tasks and dependencies can only
 * be added while the task is NEW. Each addDependency rejects a cycle by testing the matrix through
 * TaskUtils and taking the edge back out. start runs the task's own work, then walks
 * getExecutionOrder and starts each sub-task in turn. Before each one it reads the volatile state,
 * so a cancel from another thread stops the walk.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.TaskFramework.Utils.TaskUtils;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//A task: its own work, then its sub-tasks, each after the sub-tasks it depends on
public class Task {

	//TaskUtils.isCyclic keeps a path in the 64 bits of a Long
	public static final int MAX_SUB_TASKS = 64;

	/**
	 * From NEW a cancel goes straight to CANCELLED; from STARTED it goes to CANCELLING, and start
	 * turns that into CANCELLED when it returns.
	 */
	private enum State { NEW, STARTED, CANCELLING, CANCELLED, FINISHED }

	private final String taskName;
	private final Runnable work;
	private Task parentTask = null;
	private final List<Task> subTasks = new ArrayList<Task>();
	/**
	 * Allocated at full size up front; node i is the i-th entry of subTasks, so rows and columns
	 * past subTasks.size() stay 0.
	 */
	private final DependencyMatrix dependencyMatrix = new DependencyMatrix(MAX_SUB_TASKS);
	/**
	 * volatile so that a cancel made on another thread is seen by the loop in start.
	 */
	private volatile State state = State.NEW;

	//work may be null for a task that only groups its sub-tasks
	public Task(String taskName, Runnable work) {
		this.taskName = taskName;
		this.work = work;
	}

	public String getTaskName() {
		return taskName;
	}

	public Task getParentTask() {
		return parentTask;
	}

	public void addSubTask(Task subTask) throws TaskAlreadyStartedException, InvalidSubtaskException, CyclicParentChildHierarchyException, TooManySubTasksException {
		if (state != State.NEW) throw new TaskAlreadyStartedException();
		//A task has one parent
		if (subTask == null || subTask.parentTask != null) throw new InvalidSubtaskException();
		// Walks from this task up to the root; finding subTask there means it is this task or an
		// ancestor, and adding it would close a loop in the tree.
		for (Task task = this; task != null; task = task.parentTask) {
			if (task == subTask) throw new CyclicParentChildHierarchyException();
		}
		// Checked before adding, so at most 64 sub-tasks and node indices 0 to 63 always fit the
		// matrix.
		if (subTasks.size() == MAX_SUB_TASKS) throw new TooManySubTasksException();
		subTask.parentTask = this;
		subTasks.add(subTask);
	}

	//task starts after prerequisite; both are sub-tasks of this task
	public void addDependency(Task task, Task prerequisite) throws TaskAlreadyStartedException, InvalidDependencyException, CyclicDependencyException {
		if (state != State.NEW) throw new TaskAlreadyStartedException();
		// Task does not override equals, so indexOf matches by identity, and the index found is
		// the node number in the matrix.
		int dependentNode = subTasks.indexOf(task);
		int prerequisiteNode = subTasks.indexOf(prerequisite);
		if (dependentNode < 0 || prerequisiteNode < 0) throw new InvalidDependencyException();
		// Row is the prerequisite and column is the dependent, the layout DependencyMatrix
		// expects.
		dependencyMatrix.setDependency(prerequisiteNode, dependentNode, true);
		// The edge is set before the test so that isCyclic sees it. On a cycle it is cleared
		// again, so a rejected call leaves the matrix as it was.
		if (TaskUtils.isCyclic(getDependencyMatrix())) {
			dependencyMatrix.setDependency(prerequisiteNode, dependentNode, false);
			throw new CyclicDependencyException();
		}
	}

	//The dependencies among the sub-tasks, in the order they were added
	public DependencyMatrix getDependencyMatrix() {
		return TaskUtils.optimizeDependencyMatrixSize(dependencyMatrix, subTasks.size());
	}

	//The sub-tasks in the order they run: the initial ones first, each other one after all it depends on
	public List<Task> getExecutionOrder() {
		DependencyMatrix matrix = getDependencyMatrix();
		List<Task> order = new ArrayList<Task>();
		boolean[] placed = new boolean[subTasks.size()];
		// Breadth-first topological order: start from the initial nodes and queue a dependent once
		// all its prerequisites are placed. With A→C and B→C, C is queued only when the later of A
		// and B is placed.
		LinkedList<Integer> ready = new LinkedList<Integer>(TaskUtils.getInitialNodes(matrix));
		while (!ready.isEmpty()) {
			int node = ready.removeFirst();
			placed[node] = true;
			order.add(subTasks.get(node));
			for (int dependentNode : TaskUtils.getDependentNodeIndices(node, matrix)) {
				boolean canRun = true;
				// Once any prerequisite is not yet placed, &= keeps canRun false.
				for (int prerequisiteNode : TaskUtils.getPreRequisiteNodes(dependentNode, matrix)) canRun &= placed[prerequisiteNode];
				if (canRun) ready.add(dependentNode);
			}
		}
		return order;
	}

	//Runs on the calling thread; a cancel stops it before the next sub-task
	public void start() throws TaskAlreadyStartedException, TaskCancelledCannotStartException {
		// A task cancelled before it ran can never be started.
		if (state == State.CANCELLING || state == State.CANCELLED) throw new TaskCancelledCannotStartException();
		if (state != State.NEW) throw new TaskAlreadyStartedException();
		state = State.STARTED;
		// The task's own work always runs before any sub-task, and a cancel does not interrupt it.
		if (work != null) work.run();
		for (Task subTask : getExecutionOrder()) {
			// Checked only between sub-tasks, so a cancel during a sub-task lets that sub-task run
			// to its end.
			if (state != State.STARTED) break;
			// If a sub-task was already started or cancelled on its own, this throws, and the
			// exception leaves this task in STARTED.
			subTask.start();
		}
		state = state == State.CANCELLING ? State.CANCELLED : State.FINISHED;
	}

	public void cancel() throws TaskCannotCancelException, TaskCancellationInProgressException {
		if (state == State.CANCELLING) throw new TaskCancellationInProgressException();
		if (state == State.CANCELLED || state == State.FINISHED) throw new TaskCannotCancelException();
		// A task that never started is cancelled at once; a running one is only marked, and start
		// finishes the change.
		state = state == State.STARTED ? State.CANCELLING : State.CANCELLED;
	}

	@Override
	public String toString() {
		return taskName;
	}
}
