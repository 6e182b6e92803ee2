package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;

/**
 * Despite the name, Result holds a single T, the same shape as BaseBackValues.
 */
public class BaseBackValuesArrays2<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Tag;
	public String Message;
	public T Result;

	public BaseBackValuesArrays2(int tag, String message, T result) {
		super();
		Tag = tag;
		Message = message;
		Result = result;
	}

	@Override
	public String toString() {
		return "BaseBackValuesArrays2 [Tag=" + Tag + ", Message=" + Message + ", Result=" + Result + "]";
	}

}
