package com.calverix.huanxin;

/**
 * 推荐用户
 */
public class TopUser {
}
