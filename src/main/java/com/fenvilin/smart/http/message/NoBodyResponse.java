package com.fenvilin.smart.http.message;

/**
 * Http响应消息的基类  明确没有包体
 *
 */
public class NoBodyResponse extends ResponseMessage {

}
