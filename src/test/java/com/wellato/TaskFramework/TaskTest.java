package com.wellato.TaskFramework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.BaseException;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TaskTest {
    private final List<String> ran = new ArrayList<>();

    private Task task(String name) {
        return new Task(name, () -> ran.add(name));
    }

    private interface Step {
        void run() throws Exception;
    }

    private static int errorCode(Step step) throws Exception {
        try {
            step.run();
        } catch (BaseException e) {
            return e.getErrorCode();
        }
        fail("no task exception");
        return 0;
    }

    private Task parentOf(Task... subTasks) throws Exception {
        Task parent = new Task("parent", null);
        for (Task subTask : subTasks) {
            parent.addSubTask(subTask);
        }
        return parent;
    }

    private final Task save = task("save"), images = task("images"), fetch = task("fetch"), login = task("login");

    // fetch after login, images after fetch, save after fetch and images
    private Task sync() throws Exception {
        Task sync = parentOf(save, images, fetch, login);
        sync.addDependency(fetch, login);
        sync.addDependency(images, fetch);
        sync.addDependency(save, fetch);
        sync.addDependency(save, images);
        return sync;
    }

    // J47: dependencies give the dependency matrix (row: the tasks that wait for it) and the order
    // the sub-tasks run in, each after those it depends on.
    @Test
    public void dependenciesGiveTheMatrixAndTheOrder() throws Exception {
        Task sync = sync();
        DependencyMatrix matrix = sync.getDependencyMatrix();
        assertEquals(4, matrix.getNumberOfNodes());
        assertArrayEquals(new double[]{1, 1, 0, 0}, matrix.getColumnsForRow(2), 0);
        assertArrayEquals(new double[]{0, 1, 1, 0}, matrix.getRowsForColumn(0), 0);
        assertEquals("[login, fetch, images, save]", sync.getExecutionOrder().toString());
        sync.start();
        assertEquals("[login, fetch, images, save]", ran.toString());
    }

    // A dependency that closes a cycle (through all four tasks, or on a task itself) is refused
    // and not kept; the two paths from fetch to save are no cycle.
    @Test
    public void cyclicDependenciesAreRefused() throws Exception {
        Task sync = sync();
        assertEquals(2103, errorCode(() -> sync.addDependency(login, save)));
        assertEquals(2103, errorCode(() -> sync.addDependency(images, images)));
        assertArrayEquals(new double[]{0, 0, 0, 0}, sync.getDependencyMatrix().getRowsForColumn(3), 0);
        assertArrayEquals(new double[]{0, 0, 1, 0}, sync.getDependencyMatrix().getRowsForColumn(1), 0);
    }

    // At most 64 sub-tasks, the nodes that the cycle check can track.
    @Test
    public void moreThan64SubTasksAreRefused() throws Exception {
        Task parent = new Task("parent", null);
        for (int i = 0; i < 64; i++) {
            parent.addSubTask(task("t" + i));
        }
        assertEquals(2102, errorCode(() -> parent.addSubTask(task("t64"))));
    }

    // The hierarchy, sub-task, dependency, start and cancel errors.
    @Test
    public void otherTaskErrors() throws Exception {
        Task a = task("a"), b = task("b");
        Task parent = parentOf(a, b);
        assertEquals(2104, errorCode(() -> a.addSubTask(parent)));
        assertEquals(2105, errorCode(() -> parent.addSubTask(a)));
        assertEquals(2106, errorCode(() -> parent.addDependency(a, task("other"))));

        Task cancelling = new Task("cancelling", null);
        Task first = new Task("first", () -> {
            try {
                cancelling.cancel();
                ran.add("again " + errorCode(cancelling::cancel));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        cancelling.addSubTask(first);
        cancelling.addSubTask(task("second"));
        cancelling.start();
        assertEquals("[again 2110]", ran.toString());
        assertEquals(2111, errorCode(cancelling::start));

        parent.start();
        assertEquals(2101, errorCode(parent::start));
        assertEquals(2101, errorCode(() -> parent.addSubTask(task("late"))));
        assertEquals(2109, errorCode(parent::cancel));
    }
}
