/*
 * Tag and Message envelope like BaseBackValues, but with a plain int Result and not Serializable.
 */
package com.renlerex.pet.vmeng.bean;

public class IfSendMessageInfo {

	public int Tag;
	public String Message;
	public int Result;

	public IfSendMessageInfo(int tag, String message, int result) {
		super();
		Tag = tag;
		Message = message;
		Result = result;
	}

}
