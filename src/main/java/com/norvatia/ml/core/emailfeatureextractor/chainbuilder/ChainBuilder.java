package com.norvatia.ml.core.emailfeatureextractor.chainbuilder;

import java.util.ArrayList;

/**
 * Builder class, which builds the chain of FIs. The return type of the chain is
 * defaulted to Chain in this API.
 */
public class ChainBuilder<T> {

	private HandlerImpl<T> first;

	public static <T> ChainBuilder<T> chainBuilder() {
		return new ChainBuilder<>();
	}

	public SuccessorBuilder first(Handler<T> handler) {
		this.first = new HandlerImpl<>(handler);
		return new SuccessorBuilder(first);
	}

	/**
	 * SuccessorBuilder class for adding more successors to
	 * the already build chain
	 *
	 */
	public class SuccessorBuilder {

		private HandlerImpl<T> current;

		private SuccessorBuilder(HandlerImpl<T> current) {
			this.current = current;
		}

		public SuccessorBuilder successor(Handler<T> successor) {
			// current never moves, so every successor hangs off the first handler: they run as
			// siblings in insertion order, not as a nested chain.
			current.setSuccessor(successor);
			return this;
		}

		public Chain<T> build() {
			return first;
		}

	}

	/**
	 * Chain Implementation class
	 */
	private static class HandlerImpl<T> implements Chain<T> {
		private final Handler<T> delegate;
		private ArrayList<Handler<T>> successorList = new ArrayList<>();

		public HandlerImpl(Handler<T> delegate) {
			super();
			this.delegate = delegate;
		}

		private void setSuccessor(Handler<T> successor) {
			successorList.add(successor);
		}

		/**
		 * handle method is invoked to process object of type T.
		 * If the processed state is success i.e if the delegate.handle method returns
		 * true, then all the successor handlers will be invoked.
		 */
		public void handle(T arg) {
			// Successors run only when the first handler returns true; their own results are
			// ignored, so one returning false does not stop the rest.
			if (delegate.handle(arg)) {
				if(successorList.size() != 0){
					for(final Handler<T> successor: successorList){
						successor.handle(arg);
					}
				}
				
			}
		}

	}

}
