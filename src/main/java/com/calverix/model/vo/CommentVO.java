/*
 * Serializable comment: who wrote it, the text, an integer rate and the time it was made.
 */
package com.calverix.model.vo;

import java.io.Serializable;
import java.util.Date;

public class CommentVO implements Serializable {
	public UserVO commenter;
	public String commentText;
	public int rate;
	public Date createAt;
}
