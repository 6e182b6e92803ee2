/*
 * Serializable page of results with a Count and the Rows list. Count is stored as passed and is
 * not checked against the row count.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageListInfo<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public int Count;
	public ArrayList<T> Rows;


	public MessageListInfo(int count, List<T> rows) {
		super();
		Count = count;
		// Copies rows into a new ArrayList, so later edits to the caller's list don't reach Rows;
		// a null rows throws NullPointerException.
		Rows = new ArrayList<T>(rows);
	}


	@Override
	public String toString() {
		return "MessageListInfo [Count=" + Count + ", Rows=" + Rows + "]";
	}

}
