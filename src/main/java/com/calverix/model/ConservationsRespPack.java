/*
 * Response carrying the conversation list and the inherited status.
 */
package com.calverix.model;

import com.calverix.model.vo.ConversationsVO;
import java.util.List;

public class ConservationsRespPack extends BaseRespPack {
	public List<ConversationsVO> conversations;
}
