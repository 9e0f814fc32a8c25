/*
 * Error 2104 in domain TaskErrors for a cyclic parent-child hierarchy, with or without a wrapped
 * cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class CyclicParentChildHierarchyException extends BaseException {

	private static final long serialVersionUID = -6321365187596512282L;

	public CyclicParentChildHierarchyException() {
		super(2104, "TaskErrors");
	}

	public CyclicParentChildHierarchyException(Throwable cause) {
		super(2104, "TaskErrors", cause);
	}
	
}
