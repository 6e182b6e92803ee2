/*
 * Generic serializable envelope holding an int Tag, a Message string and one Result of type T, all
 * set together through the constructor.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;

public class BaseBackValues<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Tag;
	public String Message;
	public T Result;

	public BaseBackValues(int tag, String message, T result) {
		super();
		Tag = tag;
		Message = message;
		Result = result;
	}

	@Override
	public String toString() {
		return "BaseBackValues [Tag=" + Tag + ", Message=" + Message + ", Result=" + Result + "]";
	}

}
