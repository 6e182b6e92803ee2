/*
 * Tag and Message envelope whose Result is any List; it declares no constructor, so instances
 * start with Tag 0 and null fields.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;
import java.util.List;

public class BaseBackValuesArrays<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Tag;
	public String Message;
	public List<T> Result;

	@Override
	public String toString() {
		return "BaseBackValuesArrays [Tag=" + Tag + ", Message=" + Message + ", Result=" + Result + "]";
	}

}
