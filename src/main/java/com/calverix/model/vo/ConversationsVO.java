/*
 * Conversation entry that holds only the user on the other side.
 */
package com.calverix.model.vo;

public class ConversationsVO {
	public UserVO target;
}
