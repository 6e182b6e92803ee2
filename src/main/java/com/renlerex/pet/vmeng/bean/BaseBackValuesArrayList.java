/*
 * Same Tag and Message envelope as BaseBackValues but with an ArrayList Result; the no-argument
 * constructor leaves Tag 0 and Message and Result null until the fields are assigned.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseBackValuesArrayList<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Tag;
	public String Message;
	public ArrayList<T> Result;

	public BaseBackValuesArrayList(int tag, String message, ArrayList<T> result) {
		super();
		Tag = tag;
		Message = message;
		Result = result;
	}

	public BaseBackValuesArrayList() {

	}

	@Override
	public String toString() {
		return "BaseBackValuesArrayList [Tag=" + Tag + ", Message=" + Message + ", Result=" + Result + "]";
	}

}
