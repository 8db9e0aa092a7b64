/*
 * Runs a loop body for the indices start, start+step, and so on below stop, splitting large ranges
 * into fork/join tasks on one shared eight-thread pool. async runs small ranges inline and hands
 * larger ones to a TaskAction. Each TaskAction halves its range, forks the right half, computes
 * the left half itself and then joins the right half.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

public class Jobs {

	public interface JobTask {
		public abstract void compute(int i);
	}

	public interface reduce<V> {
		public abstract V compute(int i);

		public abstract V combine(V a, V b);
	}

	private static class TaskAction extends RecursiveAction {

		private final int private_start;
		private final int private_stop;
		private final int private_step;
		private final int private_chunk;
		private final JobTask private_task;

		TaskAction(int start, int stop, int step, int chunk, JobTask task) {
			private_start = start;
			private_stop = stop;
			private_step = step;
			private_chunk = chunk;
			private_task = task;
		}

		@Override
		protected void compute() {
			// Runs sequentially once the range holds at most chunk indices, or when this worker
			// already has more than six surplus queued tasks.
			if ((private_stop <= private_start + (private_chunk * private_step))
					|| (getSurplusQueuedTaskCount() > 6)) {
				for (int i = private_start; i < private_stop; i += private_step) {
					private_task.compute(i);
				}
			} else {

				int middle = middle(private_start, private_stop, private_step);

				TaskAction left = new TaskAction(private_start, middle,
						private_step, private_chunk, private_task);
				// With start 0, stop 1, step 1, middle is 1, so no right task is made.
				TaskAction right = middle < private_stop ? new TaskAction(
						middle, private_stop, private_step, private_chunk,
						private_task) : null;
				if (right != null) {
					right.fork();
				}

				left.compute();

				if (right != null) {
					right.join();
				}

			}
		}

		/**
		 * Picks a split point on the step grid, always past start. For start 0, stop 10, step 2: 0
		 * + 2 + (9/2/2)*2 = 6, giving halves 0,2,4 and 6,8.
		 */
		private static int middle(int start, int stop, int step) {
			return start + step + (((stop - start - 1) / 2 / step) * step);
		}

	}

	private static ForkJoinPool pool = new ForkJoinPool(8);

	public static void async(int end, JobTask task) {

		async(0, end, 1, 1, task);

	}

	public static void async(int start, int stop, int step, int chunk,
			JobTask task) {
		if (stop <= start + chunk * step) {
			for (int i = start; i < stop; i += step) {
				task.compute(i);
			}
		} else {

			TaskAction action = new TaskAction(start, stop, step, chunk, task);
			// Inside a pool worker the action runs in the current pool instead of submitting to
			// the shared one.
			if (TaskAction.inForkJoinPool()) {
				action.invoke();
			} else {
				pool.invoke(action);
			}
		}
	}

}
