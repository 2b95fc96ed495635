/*
 * Response pack with no fields of its own beyond the inherited status.
 */
package com.calverix.model;

public class CommentRespPack extends BaseRespPack {
}
